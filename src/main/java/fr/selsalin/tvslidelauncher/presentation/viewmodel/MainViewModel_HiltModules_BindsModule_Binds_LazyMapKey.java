/*
 * Holds MainViewModel's fully qualified class name as a string key for BindsModule's map entry,
 * plus a field typed as MainViewModel so the type stays referenced.
 */
package fr.selsalin.tvslidelauncher.presentation.viewmodel;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "fr.selsalin.tvslidelauncher.presentation.viewmodel.MainViewModel";
}
