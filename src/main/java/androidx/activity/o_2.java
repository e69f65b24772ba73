/*
 * Shared singleton c implements several listener and converter interfaces, and the class adds
 * static helpers. Method c fills an input editor's hint from an enclosing h1_2. Six boolean
 * methods shortcut mapping a single synchronous value to a Completable, Maybe or Single: three
 * handle RxJava 2 Callable sources and three handle RxJava 3 Supplier sources. The methods b and a
 * write and read boolean arrays with a length prefix, so each reads exactly what the other writes.
 * The error and nonce callbacks do nothing.
 */
package androidx.activity;

import android.os.Parcel;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.h1_2;

import com.braintreepayments.api.PaymentMethodNonce;

import fq.d_2;
import io.reactivex.rxjava3.core.Observer;
import fq.y_2;

import gp.v_2;

import io.reactivex.rxjava3.functions.Supplier;

import java.util.Objects;
import java.util.concurrent.Callable;

public class o_2
implements org.parceler.c_2,
com.bumptech.glide.manager.n_2,
gb.b_2,
wj.e {
    /**
     * Single shared instance, created when the class loads.
     */
    public static o_2 c;
    public static x6.a_2 d;
    public static x6.b_2 f;

    static {
        c = new o_2();
    }

    // Fills in the editor hint from the nearest h1_2 ancestor when none is set.
    public static void c(View view, InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection or a hint already set leaves editorInfo unchanged, so a view's own
        // hint takes precedence over its ancestor's.
        if (inputConnection == null) return;
        if (editorInfo.hintText != null) return;
        ViewParent parent = view.getParent();
        // Climbs only while parents are Views, so the search stops at the view root without a
        // match.
        while (parent instanceof View) {
            if (parent instanceof h1_2) {
                editorInfo.hintText = ((h1_2)parent).a();
                return;
            }
            parent = parent.getParent();
        }
    }

    // When the source holds a single ready value, maps it and subscribes the observer directly;
    // returns whether this shortcut was taken.
    public static boolean e(io.reactivex.Observable source, io.reactivex.functions.Function mapper, gp.c_2 observer) {
        // A source that is not a Callable cannot be read synchronously, so the caller falls back
        // to an ordinary subscription.
        if (!(source instanceof Callable)) {
            return false;
        }
        Callable callable = (Callable)source;
        gp.d_2 next = null;
        try {
            Object value = callable.call();
            // A null value means the source is empty: the observer completes and the mapper is
            // never called.
            if (value != null) {
                next = (gp.d_2)np.b_2.requireNonNull(mapper.apply(value), "The mapper returned a null CompletableSource");
            }
        }
        catch (Throwable throwable) {
            // Fatal errors are rethrown. Any other failure from call, from the mapper or from the
            // null-result check reaches the observer as an error.
            kp.a_2.throwIfFatal(throwable);
            mp.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            mp.d_2.complete(observer);
            return true;
        }
        // The mapped source subscribes the observer itself, so its events reach the observer
        // directly.
        next.b(observer);
        return true;
    }

    /**
     * Same shortcut as e for Supplier sources, read with get(). Returns false for any other source.
     */
    public static boolean d(io.reactivex.rxjava3.core.Observable source, io.reactivex.rxjava3.functions.Function mapper, fq.c_2 observer) {
        if (!(source instanceof Supplier)) {
            return false;
        }
        Supplier supplier = (Supplier)source;
        d_2 next = null;
        try {
            Object value = supplier.get();
            if (value != null) {
                Object mapped = mapper.apply(value);
                Objects.requireNonNull(mapped, "The mapper returned a null CompletableSource");
                next = (d_2)mapped;
            }
        }
        catch (Throwable throwable) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(throwable);
            jq.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            jq.d_2.complete(observer);
            return true;
        }
        next.b(observer);
        return true;
    }

    /**
     * Maybe form of e for Callable sources. The observer is wrapped with rp.a_2.create before the
     * mapped source subscribes it.
     */
    public static boolean g(io.reactivex.Observable source, io.reactivex.functions.Function mapper, io.reactivex.Observer observer) {
        if (!(source instanceof Callable)) {
            return false;
        }
        Callable callable = (Callable)source;
        gp.j_2 next = null;
        try {
            Object value = callable.call();
            if (value != null) {
                next = (gp.j_2)np.b_2.requireNonNull(mapper.apply(value), "The mapper returned a null MaybeSource");
            }
        }
        catch (Throwable throwable) {
            kp.a_2.throwIfFatal(throwable);
            mp.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            mp.d_2.complete(observer);
            return true;
        }
        next.b(rp.a_2.create(observer));
        return true;
    }

    /**
     * Maybe form for Supplier sources, with the same null and error rules as d.
     */
    public static boolean f(io.reactivex.rxjava3.core.Observable source, io.reactivex.rxjava3.functions.Function mapper, Observer observer) {
        if (!(source instanceof Supplier)) {
            return false;
        }
        Supplier supplier = (Supplier)source;
        fq.j_2 next = null;
        try {
            Object value = supplier.get();
            if (value != null) {
                Object mapped = mapper.apply(value);
                Objects.requireNonNull(mapped, "The mapper returned a null MaybeSource");
                next = (fq.j_2)mapped;
            }
        }
        catch (Throwable throwable) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(throwable);
            jq.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            jq.d_2.complete(observer);
            return true;
        }
        // Unlike d, the observer is wrapped with qq.e.create before the mapped source subscribes
        // it.
        next.b(qq.e.create(observer));
        return true;
    }

    /**
     * Single form of e for Callable sources, with up.b_2.create wrapping the observer before
     * subscription.
     */
    public static boolean i(io.reactivex.Observable source, io.reactivex.functions.Function mapper, io.reactivex.Observer observer) {
        if (!(source instanceof Callable)) {
            return false;
        }
        Callable callable = (Callable)source;
        v_2 next = null;
        try {
            Object value = callable.call();
            if (value != null) {
                next = (v_2)np.b_2.requireNonNull(mapper.apply(value), "The mapper returned a null SingleSource");
            }
        }
        catch (Throwable throwable) {
            kp.a_2.throwIfFatal(throwable);
            mp.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            mp.d_2.complete(observer);
            return true;
        }
        next.b(up.b_2.create(observer));
        return true;
    }

    /**
     * Single form for Supplier sources, with the same null and error rules as d.
     */
    public static boolean h(fq.r_2 source, io.reactivex.rxjava3.functions.Function mapper, Observer observer) {
        if (!(source instanceof Supplier)) {
            return false;
        }
        Supplier supplier = (Supplier)source;
        y_2 next = null;
        try {
            Object value = supplier.get();
            if (value != null) {
                Object mapped = mapper.apply(value);
                Objects.requireNonNull(mapped, "The mapper returned a null SingleSource");
                next = (y_2)mapped;
            }
        }
        catch (Throwable throwable) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(throwable);
            jq.d_2.error(throwable, observer);
            return true;
        }
        if (next == null) {
            jq.d_2.complete(observer);
            return true;
        }
        next.b(tq.k_2.create(observer));
        return true;
    }

    /**
     * The empty body ignores any error passed in.
     */
    @Override
    public void onError(Exception exception) {
    }

    /**
     * The empty body ignores any delivered nonce.
     */
    @Override
    public void V(PaymentMethodNonce paymentMethodNonce) {
    }

    // A length of -1 marks a null array.
    @Override
    public void b(Object object, Parcel parcel) {
        boolean[] values = (boolean[])object;
        if (values == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(values.length);
            // The array itself is written only when it is not null, after the explicit length.
            parcel.writeBooleanArray(values);
        }
    }

    /**
     * Reads back what b writes: -1 gives null, and any other length allocates an array of that
     * size and fills it, so a three-element array comes back with three elements.
     */
    public Object a(Parcel parcel) {
        int length = parcel.readInt();
        boolean[] values;
        if (length == -1) {
            values = null;
        } else {
            values = new boolean[length];
            parcel.readBooleanArray(values);
        }
        return values;
    }
}
