/*
 * Zero-argument function object that PrefsHolder passes to lazy(). It fetches the application's
 * settings and throws a NullPointerException when they are not yet set, so getPrefs fails before
 * that point.
 */
package jp.qualefen.noname.filechooser;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PrefsInitializer extends Lambda<AppPreferences> implements Function0<AppPreferences> {
  @NotNull
  public static final PrefsInitializer INSTANCE;

  @Override
  @NotNull
  public final AppPreferences invoke() {
    AppPreferences settings = KLOAApplication.Companion.getSettings();
    if (settings == null) {
      Intrinsics.throwNpe();
    }
    return settings;
  }

   PrefsInitializer() {
    super(0);
  }

  static {
    INSTANCE = new PrefsInitializer();
  }
}
