/*
 * Extends h_2 so that chained option calls return GlideOptions instead of the parent type, which
 * lets callers keep chaining without casts. Most methods pass their arguments unchanged to the
 * same-named superclass method and cast the result. That cast succeeds only while the superclass
 * hands back this instance or another GlideOptions. A few methods take their own path: n sets the
 * field z itself and returns this, E calls D with true, and clone goes through e_4.
 */
package glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import belnotia.h_2;

import q5.e;
import q5.g_2;

import s5.l_2;

import z5.f_2;
import z5.k_2;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideOptions extends h_2 {
  @Override
  @NonNull
  public final GlideOptions a(
      @NonNull h6.a_2<?> other) {
    return (GlideOptions) super.a(other);
  }

  @Override
  @NonNull
  public final GlideOptions b() {
    return (GlideOptions) super.b();
  }

  @Override
  @NonNull
  public final GlideOptions d() {
    return (GlideOptions) super.d();
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    // Copies through e_4 rather than Object.clone, so clone and e_4 take the same copy path, and
    // the result is cast back to GlideOptions.
    return (GlideOptions) super.e_4();
  }

  @Override
  public final GlideOptions e_4() {
    return (GlideOptions) super.e_4();
  }

  @Override
  @NonNull
  public final GlideOptions f(
      @NonNull Class<?> clazz) {
    return (GlideOptions) super.f(clazz);
  }

  @Override
  @NonNull
  public final GlideOptions g() {
    return (GlideOptions) super.g();
  }

  @Override
  @NonNull
  public final GlideOptions h(
      @NonNull l_2 strategy) {
    return (GlideOptions) super.h(strategy);
  }

  @Override
  @NonNull
  public final GlideOptions i(@NonNull k_2 strategy) {
    return (GlideOptions) super.i(strategy);
  }

  @Override
  @NonNull
  public final GlideOptions j() {
    return (GlideOptions) super.j();
  }

  @Override
  @NonNull
  public final GlideOptions k(
      int value) {
    return (GlideOptions) super.k(value);
  }

  @Override
  @NonNull
  public final GlideOptions l(
      @NonNull q5.b_2 value) {
    throw null;
  }

  @Override
  @NonNull
  public final GlideOptions n() {
    // Writes the inherited z field directly instead of calling the superclass method and returns
    // the same instance, so every holder of this object sees the change.
    this.z = true;
    return this;
  }

  @Override
  @NonNull
  public final GlideOptions o() {
    return (GlideOptions) super.o();
  }

  @Override
  @NonNull
  public final GlideOptions p() {
    return (GlideOptions) super.p();
  }

  @Override
  @NonNull
  public final GlideOptions q() {
    return (GlideOptions) super.q();
  }

  @Override
  @NonNull
  public final GlideOptions t(
      int width, int height) {
    // Width and height pass through unchanged; nothing at this level checks their range.
    return (GlideOptions) super.t(width, height);
  }

  @Override
  @NonNull
  public final GlideOptions u(
      int value) {
    return (GlideOptions) super.u(value);
  }

  @Override
  @NonNull
  public final GlideOptions v(
      Drawable drawable) {
    return (GlideOptions) super.v(drawable);
  }

  @Override
  @NonNull
  public final GlideOptions w(
      @NonNull Priority priority) {
    return (GlideOptions) super.w(priority);
  }

  @Override
  @NonNull
  public final <Y> GlideOptions z(
      @NonNull g_2<Y> option, @NonNull Y value) {
    return (GlideOptions) super.z(option, value);
  }

  @Override
  @NonNull
  public final GlideOptions A(
      @NonNull e key) {
    return (GlideOptions) super.A(key);
  }

  // The flag is always applied as true.
  @Override
  @NonNull
  public final GlideOptions B(
      boolean flag) {
    return (GlideOptions) super.B(true);
  }

  @Override
  @NonNull
  public final GlideOptions E(@NonNull f_2 transformation) {
    // Calls D with true instead of a superclass E, so the inherited D receives the transformation
    // with that flag fixed.
    return (GlideOptions) D(transformation, true);
  }

  @Override
  @NonNull
  public final GlideOptions G() {
    return (GlideOptions) super.G();
  }
}
