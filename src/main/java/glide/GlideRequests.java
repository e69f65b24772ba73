/*
 * Extends Glide's RequestManager so that the requests it creates are GlideRequest builders and the
 * options it stores are GlideOptions. e builds each new GlideRequest from the manager's inherited
 * c and d fields, and the other request methods forward to the superclass and cast the result to
 * GlideRequest. t wraps any options that are not already GlideOptions before passing them on.
 */
package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import belnotia.h_2;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public final class GlideRequests extends RequestManager {
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @NonNull
  public final GlideRequest e(
      @NonNull Class transcodeClass) {
    // Passing this as the request manager ties every builder to this manager; c and d are
    // inherited fields handed straight to GlideRequest's constructor.
    return new GlideRequest<>(c, this, transcodeClass, d);
  }

  @Override
  @NonNull
  public final GlideRequest f() {
    return (GlideRequest) super.f();
  }

  @Override
  @NonNull
  public final GlideRequest j() {
    return (GlideRequest) super.j();
  }

  @Override
  @NonNull
  public final GlideRequest k() {
    return (GlideRequest) super.k();
  }

  @Override
  @NonNull
  public final GlideRequest l() {
    return (GlideRequest) super.l();
  }

  @Override
  @NonNull
  public final GlideRequest n(
      String model) {
    return (GlideRequest) super.n(model);
  }

  @Override
  @NonNull
  public final GlideRequest o() {
    return (GlideRequest) super.o();
  }

  @Override
  @NonNull
  public final GlideRequest p(
      Object model) {
    return (GlideRequest) super.p(model);
  }

  @Override
  @NonNull
  public final GlideRequest q(
      String model) {
    return (GlideRequest) super.q(model);
  }

  // Plain options are wrapped in GlideOptions before being applied.
  @Override
  public final void t(@NonNull h_2 options) {
    if (options instanceof GlideOptions) {
      super.t(options);
    }else {
      // A fresh GlideOptions gets the given options applied through a. With both branches, the
      // superclass always receives a GlideOptions instance.
      super.t(new GlideOptions().a(options));
    }
  }
}
