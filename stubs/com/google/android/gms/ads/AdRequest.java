// Stand-in for the Google Mobile Ads SDK, which can't be had here: a request keeps its targeting,
// and a load with it posts its outcome to the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> testDevices;
    private final Date birthday;
    private final Integer gender;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
        birthday = builder.birthday;
        gender = builder.gender;
    }

    public List<String> getTestDevices() { return testDevices; }

    public Date getBirthday() { return birthday; }

    public Integer getGender() { return gender; }

    // A request needs an ad unit id (else error 1, an invalid request); any other is filled.
    void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(1);
            } else {
                onLoaded.run();
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public static final class Builder {

        private final List<String> testDevices = new ArrayList<>();
        private Date birthday;
        private Integer gender;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() { return new AdRequest(this); }
    }
}
