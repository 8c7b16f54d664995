/*
 * Smooths a stream of location fixes with a PID-style filter and reports the smoothed position to
 * a listener. a(BDLocation) stores each raw fix as the filter target and keeps a separate running
 * average in j. The q_2 runnable moves the smoothed position e one step toward the latest fix and
 * reports it at most once per interval b. a() clears l, cancels o and resets all filter state
 * through b().
 */
package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

public class p {
    public interface a {
        void a(BDLocation location);
    }

    // Moves the smoothed position one filter step and reports it when the interval has passed
    class q_2 implements Runnable {
        @Override
        public void run() {
            p outer;
            outer = p.this;
            // Returns null until a(BDLocation) has stored a first fix, so no step is taken before
            // then.
            b delta = a(outer.e);
            // With no listener set, the step is dropped too, so e stays where it was.
            if (delta != null && a != null) {
                outer = p.this;
                outer.e = outer.e.b(delta);
                long now = System.currentTimeMillis();
                // A step is not reported when both components are non-zero and under 2e-6 degrees.
                // If either component is exactly zero, the step is still reported.
                if (!delta.b(2e-6)) {
                    // k starts at -1, so the first step that qualifies is reported at once.
                    if (now - k > b) {
                        // Copies the latest raw fix so its other fields are kept, and replaces
                        // only the coordinates with the smoothed ones.
                        BDLocation fix = new BDLocation(c);
                        fix.setLatitude(e.a);
                        fix.setLongitude(e.b);
                        a.a(fix);
                        k = now;
                    }
                }
            }

            // Reposts every 450 ms whether or not a step was taken; a() stops it while l is set.
            l = true;
            m.postDelayed(o, 450);
        }
    }

    a a;
    BDLocation c;
    /**
     * Running average of incoming fixes, kept apart from the PID state.
     */
    BDLocation j = null;
    /**
     * Latest raw measurement that the filter steers toward.
     */
    private b d = null;
    /**
     * Smoothed position that each runnable step advances.
     */
    b e = null;
    /**
     * Error from the step before the last one, used for the derivative term.
     */
    private b f = new b();
    private b g = new b();
    private b h = new b();
    /**
     * Accumulated error, used for the integral term.
     */
    private b i = new b();
    long k = -1;
    long b = 450;
    private boolean l = false;

    Handler m = new Handler();
    private Runnable n = new q_2();
    Runnable o = new r(this);

    // Latitude/longitude pair used as a vector by the filter
    class b {
        public double a;
        public double b;

        public b() {
            a = 0.0;
            b = 0.0;
        }

        public b(double latitude, double longitude) {
            a = latitude;
            b = longitude;
        }

        public b(b other) {
            a = other.a;
            b = other.b;
        }

        public b a(double factor) {
            return new b(a * factor, b * factor);
        }

        public b a(b other) {
            return new b(a - other.a, b - other.b);
        }

        public b b(b other) {
            return new b(a + other.a, b + other.b);
        }

        // True when both components are non-zero and below the limit
        public boolean b(double limit) {
            double absA = Math.abs(a);
            double absB = Math.abs(b);
            return absA > 0.0 && absA < limit && absB > 0.0 && absB < limit;
        }
    }

    // PID-style step: proportional, integral and derivative terms of the error to the latest measurement
    private b a(b position) {
        b measured = d;
        if (measured == null || position == null) {
            return null;
        }

        b error = measured.a(position);
        i = i.b(error);
        b change = h.a(f);
        f = new b(h);
        h = new b(error);
        // Gains are 0.2 for the error, 0.01 for the integral and -0.02 for the change. For
        // example, with d=(1,1) and e=(0,0) on the first step, error and i are both (1,1) and
        // change is 0, so each component moves by 0.21.
        b output = error.a(0.2).b(i.a(0.01)).b(change.a(-0.02));
        return output;
    }

    public void a() {
        // Does nothing unless the runnable has run at least once since the last stop.
        if (!l) {
            return;
        }
        l = false;
        m.removeCallbacks(o);
        b();
    }

    public void a(long interval) {
        this.b = interval;
    }

    public synchronized void a(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        c = location;
        d = new b(latitude, longitude);
        // The first fix seeds the smoothed position, so the filter starts with zero error.
        if (e == null) {
            e = new b(latitude, longitude);
        }

        if (j == null) {
            j = new BDLocation(location);
        } else {
            double smoothedLat = j.getLatitude();
            double smoothedLon = j.getLongitude();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            float[] distance = new float[2];
            Location.distanceBetween(smoothedLat, smoothedLon, lat, lon, distance);
            if (distance[0] > 10) { // smooth distance greater than 10 meters
                j.setLatitude(lat);
                j.setLongitude(lon);
            } else {
                // A fix within 10 m is averaged with the current value, e.g. 30.0 and 30.0002 give
                // 30.0001.
                j.setLatitude((smoothedLat + lat) / 2);
                j.setLongitude((smoothedLon + lon) / 2);
            }
        }
    }

    /**
     * Resets the filter state so the next fix seeds it again; l and the posted callbacks are left
     * unchanged.
     */
    public void b() {
        k = -1;
        e = null;
        d = null;
        f = new b();
        g = new b();
        h = new b();
        i = new b();
        j = null;
    }

    public boolean c() {
        return l;
    }
}
