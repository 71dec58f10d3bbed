package fr.selsalin.tvslidelauncher.domain.permission

/**
 * Each value is a key for checkPermission and requestPermission.
 */
enum class PermissionType {
    INSTALL_PACKAGES,      // Installer des packages APK
    SYSTEM_ALERT_WINDOW,   // Afficher par-dessus les autres applications
    USAGE_STATS,          // Vérifier l'état des applications
    DEFAULT_LAUNCHER,      // Être le launcher par défaut
    DEVICE_ADMIN,         // Droits d'administrateur
    WRITE_SETTINGS,       // Modifier les paramètres système
    READ_EXTERNAL_STORAGE // Accès au stockage
}
