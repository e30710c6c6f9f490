/*
 * A calculator screen that returns its displayed number to the activity that started it. The
 * bottom line holds the number being typed or a result. An operator press moves that number into
 * accumulator, notes the operator in one of four flags and echoes it on the top line. evaluate
 * later combines accumulator with the next typed number and writes the result back through show.
 * The listeners set up in onCreate all read and write the same public fields; OK hands the bottom
 * line back as the "res" extra, while Cancel returns RESULT_CANCELED.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;

public class Calc extends AppCompatActivity {
    /**
     * True when no operator is queued, so the next operator press starts a new operation; each
     * place that sets it also sets operatorPending to the opposite value, so the two always
     * differ.
     */
    public boolean noOperatorPending = true;
    // true once a result has been computed; digit input is blocked until a new operation starts
    public boolean hasResult = false;
    public Button zeroButton;
    public Button oneButton;
    public Button twoButton;
    public Button threeButton;
    public Button fourButton;
    public Button fiveButton;
    public Button sixButton;
    public Button sevenButton;
    public Button eightButton;
    public Button nineButton;
    public Button pointButton;
    public Button addButton;
    public Button subButton;
    public Button mulButton;
    public Button divButton;
    public Button clearButton;
    public Button equalButton;
    public Button okButton;
    public Button cancelButton;
    /**
     * Bottom line: the number being typed or the last result; evaluate reads the right operand
     * from it.
     */
    public TextView resultView;
    /**
     * Top line: the left number and operator, with the right number appended when evaluate runs.
     */
    public TextView preResultView;
    /**
     * Left operand, set when an operation starts and overwritten by each result.
     */
    public double accumulator;
    public double operand;
    /**
     * Operator flags: the operator buttons leave at most one set, and evaluate applies whichever
     * is set and clears it.
     */
    public boolean addPending;
    public boolean subPending;
    public boolean mulPending;
    public boolean divPending;
    /**
     * True from an operator press until evaluate or Clear; while it holds, the top line ends with
     * the queued operator character, which the replace step in the operator buttons relies on when
     * it cuts the last character.
     */
    public boolean operatorPending = false;

    /**
     * Applies the pending operator to accumulator and the displayed number. Example: 12, "+", 3,
     * "=" puts "12+3" on the top line, sets accumulator to 15 and shows "15.0" (see show). Nothing
     * happens on an empty display.
     */
    public static void evaluate(Calc calc) {
        double res;
        // An empty bottom line means there is no right operand yet, so nothing is applied and
        // every flag stays as it was.
        if (!calc.resultView.getText().toString().isEmpty()) {
            try {
                calc.operand = Double.parseDouble("" + calc.resultView.getText());
            } catch (NumberFormatException nfe) {
                // A lone "." or a "-" left by deleting digits of a negative result does not parse,
                // so the right operand falls back to 0 and a short message appears.
                calc.operand = 0d;
                Toast.makeText(calc, "Number Format Error calc 5", Toast.LENGTH_SHORT).show();
            }
            // Once a result is shown, another = lands here and does nothing, so the top line is
            // not extended a second time.
            if (!calc.hasResult) {
                String preRes = calc.preResultView.getText().toString() + (calc.resultView.getText().toString());
                calc.preResultView.setText(preRes);
                if (calc.addPending) {
                    res = (calc.accumulator += calc.operand);
                    calc.resultView.setText(show(res));
                    calc.addPending = false;
                }
                if (calc.subPending) {
                    res = (calc.accumulator -= calc.operand);
                    calc.resultView.setText(show(res));
                    calc.subPending = false;
                }
                if (calc.mulPending) {
                    res = (calc.accumulator *= calc.operand);
                    calc.resultView.setText(show(res));
                    calc.mulPending = false;
                }
                if (calc.divPending) {
                    // Floating-point division by zero gives Infinity or NaN instead of throwing.
                    // That text is shown, and it parses back if it becomes the next left operand.
                    res = (calc.accumulator /= calc.operand);
                    calc.resultView.setText(show(res));
                    calc.divPending = false;
                }
                // Set even when no operator flag was set: 5 then = leaves 5 shown but blocks
                // digits until an operator or Clear. Setting noOperatorPending makes the next
                // operator start from the shown value.
                calc.hasResult = true;
                calc.noOperatorPending = true;
                calc.operatorPending = false;
            }
        }
    }

    /**
     * A result as shown: plain digits with at least one decimal, rounded to 15 significant digits
     * so that sums of cents such as 0.1+0.2 show as 0.3, and never in exponent notation, so
     * 12345678.9 stays 12345678.9. Infinity and NaN show as they are.
     */
    public static String show(double res) {
        if (Double.isInfinite(res) || Double.isNaN(res)) return String.valueOf(res);
        // new BigDecimal(double) takes the exact binary value, about 0.30000000000000004 for
        // 0.1+0.2; rounding to 15 digits gives 0.300000000000000, and stripping the zeros leaves
        // 0.3.
        BigDecimal shown = new BigDecimal(res).round(new MathContext(15)).stripTrailingZeros();
        // stripTrailingZeros can give a negative scale, e.g. 1500 becomes 1.5E+3 with scale -2, so
        // at least scale 1 is taken and 1500.0 results; the new scale is never below the current
        // one, so setScale only appends zeros and needs no rounding mode.
        return shown.setScale(Math.max(shown.scale(), 1)).toPlainString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.calc);
        zeroButton = findViewById(R.id.btn0);
        oneButton = findViewById(R.id.btn1);
        twoButton = findViewById(R.id.btn2);
        threeButton = findViewById(R.id.btn3);
        fourButton = findViewById(R.id.btn4);
        fiveButton = findViewById(R.id.btn5);
        sixButton = findViewById(R.id.btn6);
        sevenButton = findViewById(R.id.btn7);
        eightButton = findViewById(R.id.btn8);
        nineButton = findViewById(R.id.btn9);
        pointButton = findViewById(R.id.btnPoint);
        addButton = findViewById(R.id.btnAdd);
        subButton = findViewById(R.id.btnSub);
        mulButton = findViewById(R.id.btnMul);
        divButton = findViewById(R.id.btnDev);
        clearButton = findViewById(R.id.btnClear);
        equalButton = findViewById(R.id.btnEqual);
        ImageButton del = findViewById(R.id.imbBackDel);
        okButton = findViewById(R.id.btnCalcOK);
        cancelButton = findViewById(R.id.btnCalcCancle);
        resultView = findViewById(R.id.tvResult);
        preResultView = findViewById(R.id.tvPreResult);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With an empty bottom line no result is set, and the caller gets RESULT_CANCELED,
                // the default when an activity finishes without one.
                if (!resultView.getText().toString().isEmpty()) {
                    // A queued operator with a typed right number is applied first, so 12, +, 3,
                    // OK returns "15.0" rather than "3".
                    if (operatorPending) evaluate(Calc.this);
                    Intent i = new Intent();
                    i.putExtra("res", resultView.getText().toString());
                    setResult(RESULT_OK, i);
                }
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits are refused while a result is shown, so a result cannot grow into a new
                // number; an operator press or Clear lifts this, and the other digit keys follow
                // the same rule.
                if (hasResult) return;
                // There is no length or leading-zero check: "007" parses as 7.
                String res = resultView.getText() + "1";
                resultView.setText(res);
            }
        });
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "2";
                resultView.setText(res);
            }
        });
        threeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "3";
                resultView.setText(res);
            }
        });
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "4";
                resultView.setText(res);
            }
        });
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "5";

                resultView.setText(res);
            }
        });
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "6";

                resultView.setText(res);
            }
        });
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "7";

                resultView.setText(res);
            }
        });
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "8";
                resultView.setText(res);
            }
        });
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "9";

                resultView.setText(res);
            }
        });
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                String res = resultView.getText() + "0";

                resultView.setText(res);
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against substring(0, -1) on an empty line.
                if (resultView.getText().toString().isEmpty()) return;
                String d = resultView.getText().toString();
                // Unlike the digit keys, this also trims a shown result, but hasResult stays true,
                // so digits remain blocked. Emptying the line after an operator lets another
                // operator press replace the queued one.
                d = d.substring(0, d.length() - 1);
                resultView.setText(d);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start of an operation: the bottom number becomes the left operand, and the top
                // line shows it followed by the operator.
                if (noOperatorPending) {
                    // There is no number to operate on, so the press is ignored and no flag
                    // changes.
                    if (resultView.getText().toString().isEmpty()) return;
                    String preRes = resultView.getText().toString() + ("+");
                    preResultView.setText(preRes);
                    try {
                        // A shown result such as "15.0" parses back, so a new operation can start
                        // from it.
                        accumulator = Double.parseDouble("" + resultView.getText());

                    } catch (NumberFormatException nfe) {
                        accumulator = 0d;
                        Toast.makeText(Calc.this, "Number Format Error Calc 1", Toast.LENGTH_SHORT).show();
                    }
                    addPending = true;
                    // Making room for the right operand also makes the check below see an empty
                    // line.
                    resultView.setText(null);
                    noOperatorPending = false;
                    operatorPending = true;
                    // Lifts the digit block left by an earlier result, so the right operand can be
                    // typed.
                    hasResult = false;
                }
                // This also runs in the same press after the block above: the line was just
                // cleared, so the replace branch rewrites the same "+" and clears the other three
                // flags, leaving addPending the only one set.
                if (operatorPending) {
                    if (resultView.getText().toString().isEmpty()) {
                        // no second operand yet: replace the operator shown last
                        String str = preResultView.getText().toString();
                        str = str.substring(0, str.length() - 1);
                        str = str + "+";
                        preResultView.setText(str);
                        addPending = true;
                        divPending = subPending = mulPending = false;
                    } else {
                        // A right operand has been typed, so the queued operation is applied; this
                        // press does not queue "+", so 12, +, 3, + shows 15.0, and a further +
                        // starts "15.0+" from it.
                        evaluate(Calc.this);
                    }
                }
            }
        });
        // Same steps as the + button, with "-" as the operator and subPending as its flag.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOperatorPending) {
                    if (resultView.getText().toString().isEmpty()) return;
                    String preRes = resultView.getText().toString() + ("-");
                    preResultView.setText(preRes);
                    try {
                        accumulator = Double.parseDouble("" + resultView.getText());

                    } catch (NumberFormatException nfe) {
                        accumulator = 0d;
                        Toast.makeText(Calc.this, "Number Format Error calc2", Toast.LENGTH_SHORT).show();
                    }
                    subPending = true;
                    resultView.setText(null);
                    noOperatorPending = false;
                    operatorPending = true;
                    hasResult = false;
                }
                if (operatorPending) {
                    if (resultView.getText().toString().isEmpty()) {
                        String str = preResultView.getText().toString();
                        str = str.substring(0, str.length() - 1);
                        str = str + "-";
                        preResultView.setText(str);
                        addPending = divPending = mulPending = false;
                        subPending = true;
                    } else {
                        evaluate(Calc.this);
                    }
                }
            }
        });
        // Same steps as the + button; the top line shows "x" and mulPending is the flag.
        mulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOperatorPending) {
                    if (resultView.getText().toString().isEmpty()) return;
                    String preRes = resultView.getText().toString() + ("x");
                    preResultView.setText(preRes);
                    try {
                        accumulator = Double.parseDouble("" + resultView.getText());

                    } catch (NumberFormatException nfe) {
                        accumulator = 0d;
                        Toast.makeText(Calc.this, "Number Format Error calc 3", Toast.LENGTH_SHORT).show();
                    }
                    mulPending = true;
                    resultView.setText(null);
                    noOperatorPending = false;
                    operatorPending = true;
                    hasResult = false;
                }
                if (operatorPending) {
                    if (resultView.getText().toString().isEmpty()) {
                        String str = preResultView.getText().toString();
                        str = str.substring(0, str.length() - 1);
                        str = str + "x";
                        preResultView.setText(str);
                        addPending = divPending = subPending = false;
                        mulPending = true;
                    } else {
                        evaluate(Calc.this);
                    }
                }
            }
        });
        // Same steps as the + button, with "/" and divPending.
        divButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOperatorPending) {
                    if (resultView.getText().toString().isEmpty()) return;
                    String preRes = resultView.getText().toString() + ("/");
                    preResultView.setText(preRes);
                    try {
                        accumulator = Double.parseDouble("" + resultView.getText());

                    } catch (NumberFormatException nfe) {
                        accumulator = 0d;
                        Toast.makeText(Calc.this, "Number Format Error calc 4", Toast.LENGTH_SHORT).show();
                    }
                    divPending = true;
                    resultView.setText(null);
                    noOperatorPending = false;
                    operatorPending = true;
                    hasResult = false;
                }
                if (operatorPending) {
                    if (resultView.getText().toString().isEmpty()) {
                        String str = preResultView.getText().toString();
                        str = str.substring(0, str.length() - 1);
                        str = str + "/";
                        preResultView.setText(str);
                        addPending = subPending = mulPending = false;
                        divPending = true;
                    } else {
                        evaluate(Calc.this);
                    }
                }
            }
        });
        equalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((resultView.getText().toString().isEmpty())) return;
                evaluate(Calc.this);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties both lines and drops a pending operator, so the next operator starts a new
                // operation from fresh input.
                resultView.setText("");
                preResultView.setText("");
                noOperatorPending = true;
                hasResult = false;
                operatorPending = false;
                addPending = subPending = mulPending = divPending = false;
            }
        });
        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult) return;
                // Only one point is allowed per number; a lone "." can still be entered and
                // evaluates as 0 with a message.
                if (resultView.getText().toString().contains(".")) return;
                String res = resultView.getText() + (".");
                resultView.setText(res);
            }
        });

    }

}
