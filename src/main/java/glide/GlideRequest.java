/*
 * Extends Glide's RequestBuilder so that each chained call returns GlideRequest<TranscodeType>,
 * keeping the transcode type across option, listener, target and model calls. Most methods forward
 * to the same-named superclass method and cast. Several reroute instead: a goes to I_2, clone and
 * e_4 go to K_2, s goes to t, E goes to D with true, and Q and R both go to S. GlideRequests.e
 * creates the instances, passing in the manager's c and d along with the transcode class.
 */
package glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import belnotia.g_2;

import app.cloudimage.GalleryItemTarget;

import q5.e;

import s5.l_2;

import z5.f_2;
import z5.k_2;

/**
 * Request builder whose chained calls return this type.
 */
public final class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
  /**
   * Arguments go straight to RequestBuilder. In this code GlideRequests.e is the caller, and it
   * supplies its own fields c and d together with itself as the manager.
   */
  public GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> a(
      @NonNull h6.a_2<?> other) {
    // Routed to I_2 rather than super.a, so applying another options object here takes the same
    // path as I_2 below.
    return (GlideRequest<TranscodeType>) super.I_2(other);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> c() {
    return (GlideRequest<TranscodeType>) super.c();
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    // Copies through K_2, the same path e_4 uses, so clone and e_4 produce the same kind of copy.
    return (GlideRequest<TranscodeType>) super.K_2();
  }

  @Override
  public final GlideRequest<TranscodeType> e_4() {
    return (GlideRequest<TranscodeType>) super.K_2();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> f(
      @NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.f(clazz);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> h(
      @NonNull l_2 strategy) {
    return (GlideRequest<TranscodeType>) super.h(strategy);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> i(@NonNull k_2 strategy) {
    return (GlideRequest<TranscodeType>) super.i(strategy);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> j() {
    return (GlideRequest<TranscodeType>) super.j();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> k(
      int value) {
    return (GlideRequest<TranscodeType>) super.k(value);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> n() {
    // Sets the inherited z field directly and returns this; no copy is made, so earlier references
    // to this builder see the change too.
    this.z = true;
    return this;
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> o() {
    return (GlideRequest<TranscodeType>) super.o();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> p() {
    return (GlideRequest<TranscodeType>) super.p();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> q() {
    return (GlideRequest<TranscodeType>) super.q();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> s() {
    // Both sizes are set to Integer.MIN_VALUE through t, so this override and t share one path;
    // for example, s() behaves exactly like t(Integer.MIN_VALUE, Integer.MIN_VALUE).
    return (GlideRequest<TranscodeType>) t(
        Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> t(
      int width, int height) {
    return (GlideRequest<TranscodeType>) super.t(width, height);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> u(
      int value) {
    return (GlideRequest<TranscodeType>) super.u(value);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> v(
      Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.v(drawable);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> w(
      @NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.w(priority);
  }

  @Override
  @NonNull
  public final <Y> GlideRequest<TranscodeType> z(
      @NonNull q5.g_2<Y> option, @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.z(option, value);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> A(
      @NonNull e key) {
    return (GlideRequest<TranscodeType>) super.A(key);
  }

  // The flag is always applied as true.
  @Override
  @NonNull
  public final GlideRequest<TranscodeType> B(
      boolean flag) {
    return (GlideRequest<TranscodeType>) super.B(true);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> E(@NonNull f_2 transformation) {
    // Calls D with true instead of a superclass E, fixing that flag for every transformation
    // passed here.
    return (GlideRequest<TranscodeType>) D(transformation, true);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> G() {
    return (GlideRequest<TranscodeType>) super.G();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> H(
      g_2 listener) {
    // The listener type g_2 here is the one from belnotia, not the q5.g_2 option type taken by z.
    return (GlideRequest<TranscodeType>) super.H(listener);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> I_2(
      @NonNull h6.a_2 options) {
    return (GlideRequest<TranscodeType>) super.I_2(options);
  }

  @Override
  public final GlideRequest<TranscodeType> K_2() {
    return (GlideRequest<TranscodeType>) super.K_2();
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> O(
      GalleryItemTarget item) {
    return (GlideRequest<TranscodeType>) super.O(item);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> P(
      Integer value) {
    return (GlideRequest<TranscodeType>) super.P(value);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> Q(
      Object model) {
    // Q and R both end in S, so an Object model and a String model are handled by the same code.
    return (GlideRequest<TranscodeType>) S(model);
  }

  @Override
  @NonNull
  public final GlideRequest<TranscodeType> R(
      String model) {
    return (GlideRequest<TranscodeType>) S(model);
  }
}
