package fr.selsalin.tvslidelauncher;

/**
 * Hilt component dependency trees.
 */
public final class TVSlideLauncherApplication_ComponentTreeDeps {
}
