package app.data;

import android.util.Log;

import com.calvetix.personalaccountant.Files;

public class AdCallback extends b.b.b.a.a.j {
    public final Files.AdLoadCallback owner;

    public AdCallback(Files.AdLoadCallback callback) {
        this.owner = callback;
    }

    @Override
    public void a() {
        this.owner.files.ad = null;
        Log.d("TAG", "The ad was dismissed.");
    }

    @Override
    public void b(b.b.b.a.a.a error) {
        this.owner.files.ad = null;
        Log.d("TAG", "The ad failed to show.");
    }

    @Override
    public void c() {
        Log.d("TAG", "The ad was shown.");
    }
}
