/*
 * A reusable single-field input screen: the starting Intent supplies the title, label, initial
 * value, button and checkbox texts, an extra text and an icon, and Save returns the entered text
 * under "resVal" with RESULT_OK. When the extra text is given, "_" and that text are appended to
 * the result; checking the box adds the suffix and shows the extra text, unchecking removes both.
 * Save is enabled only while the field holds text. Cancel finishes without setting a result, so
 * the caller gets Android's default RESULT_CANCELED.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class OneFildMultiUse extends AppCompatActivity {

	/**
	 * With an extra text of "copy" and a typed "budget", the result is "budget_copy"; empty means
	 * the typed text is returned as is.
	 */
	public String nameSuffix = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fild_multi_use);

		Intent i = getIntent();
		String title = i.getExtras().getString("title");
		final String fieldDes = i.getExtras().getString("fieldDes");
		String fieldVal = i.getExtras().getString("fieldVal");
		String btnText = i.getExtras().getString("btnText");
		String chbText = i.getExtras().getString("chbText");
		final String additonalText = i.getExtras().getString("additonalText");
		// Drawable resource id for the icon button.
		int iconRef = i.getExtras().getInt("icon");
		final TextView tvDes = findViewById(R.id.tvOneFildDes);
		final TextView tvWithChb = findViewById(R.id.tvOneFildWithChB);
		final EditText edtxtName = findViewById(R.id.edtxtOneFildVal);
		final Button btnSave = findViewById(R.id.btnOneSaveFild);
		Button btnCancle = findViewById(R.id.btnOneCancelFild);
		Button icon = findViewById(R.id.btnOneFieldIcon);
		final CheckBox chbDate = findViewById(R.id.chbAddDateToName);

		//set the image to the button
		icon.setBackground(ContextCompat.getDrawable(this, iconRef));

		//set values to the objectes
		if (fieldDes != null) {
			// Each text extra is applied only when present and non-empty; otherwise the layout's
			// own text stays.
			if (!fieldDes.isEmpty()) {
				tvDes.setText(fieldDes);
			}
		}
		if (fieldVal != null) {
			if (!fieldVal.isEmpty()) {
				edtxtName.setText(fieldVal);
			}
		}
		if (btnText != null) {
			if (!btnText.isEmpty()) {
				btnSave.setText(btnText);
			}
		}
		if (title != null) {
			if (!title.isEmpty()) {
				setTitle(title);
			}
		}
		if (chbText != null) {
			if (!chbText.isEmpty()) {
				chbDate.setText(chbText);
			}
		}
		if (additonalText != null) {
			if (!additonalText.isEmpty()) {
				tvWithChb.setText(additonalText);
				// The suffix is applied from the start, before the checkbox is touched.
				nameSuffix = "_" + additonalText;
			}
		}

		chbDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvWithChb.setVisibility(View.VISIBLE);
					nameSuffix = "_" + additonalText;
				} else {
					tvWithChb.setVisibility(View.GONE);
					nameSuffix = "";
				}
			}
		});

		edtxtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Also runs when the initial value is set above only if the watcher were attached
				// first; here it is attached after, so the first edit decides.
				btnSave.setEnabled(s.length()>0);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The suffix is read at click time, so the latest checkbox state decides
					// whether it is appended.
					String result = edtxtName.getText().toString() + nameSuffix;
					Intent i = new Intent();
					i.putExtra("resVal", result);
					// setResult must come before finish for the caller to receive the value.
					setResult(RESULT_OK, i);
					finish();
				} catch (Exception e) {
					Toast.makeText(OneFildMultiUse.this, "سم الملف بأحرف و ارقام فقط", Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller sees RESULT_CANCELED.
				finish();
			}
		}); 
	}
}
