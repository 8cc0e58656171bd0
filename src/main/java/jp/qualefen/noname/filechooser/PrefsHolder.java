/*
 * Gives lazy, cached access to the app's AppPreferences. getPrefs runs PrefsInitializer on its
 * first call and returns the stored value afterwards. Kotlin's lazy() defaults to synchronized
 * initialization, so concurrent first calls share one result.
 */
package jp.qualefen.noname.filechooser;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

public final class PrefsHolder {
  /**
   * Kotlin reflection record of the delegated kloaPrefs property.
   */
  static final KProperty[] delegatedProperties;
  private static final Lazy prefsLazy;

  @NotNull
  public static final AppPreferences getPrefs() {
    return (AppPreferences) prefsLazy.getValue();
  }

  static {
    KProperty[] properties = new KProperty[1];
    PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(PrefsHolder.class, "app_release"), "kloaPrefs", "getKloaPrefs()Ljp/qualefen/noname/kloa/KLOAPrefs;");
    Reflection.property1((PropertyReference1)reference);
    properties[0] = (KProperty)reference;
    delegatedProperties = properties;
    prefsLazy = LazyKt.lazy(PrefsInitializer.INSTANCE);
  }
}
