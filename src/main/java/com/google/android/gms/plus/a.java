package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.internal.ch;

import unnamed.cd;
import unnamed.ce;
import unnamed.cf;

/**
 * Every method forwards its arguments unchanged to the held ch instance and returns that
 * instance's result.
 */
public class a implements cd {
    private ch a;

    public void a(ce callbacks) {
        a.a(callbacks);
    }

    public void a(cf listener) {
        a.a(listener);
    }

    public void a(b request, Uri uri, int i) {
        a.a(request, uri, i);
    }

    public boolean a() {
        return a.a();
    }

    public boolean b(ce callbacks) {
        return a.b(callbacks);
    }

    public boolean b(cf listener) {
        return a.b(listener);
    }

    public void c(ce callbacks) {
        a.c(callbacks);
    }

    public void c(cf listener) {
        a.c(listener);
    }
}
