/*
 * Declares the member-injection entry point for the application object.
 */
package fr.selsalin.tvslidelauncher;

public interface TVSlideLauncherApplication_GeneratedInjector {
  void injectTVSlideLauncherApplication(
      TVSlideLauncherApplication tVSlideLauncherApplication);
}
