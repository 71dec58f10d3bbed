/*
 * Declares the hook through which a component fills MainActivity's injected fields.
 */
package fr.selsalin.tvslidelauncher.presentation.ui.pages;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
