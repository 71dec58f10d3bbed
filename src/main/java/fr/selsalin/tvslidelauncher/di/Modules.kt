package fr.selsalin.tvslidelauncher.di

/**
 * Point d'entrée pour l'injection de dépendances (Koin).
 * Définit l'ordre et la liste de tous les modules de l'application.
 */
val modules = listOf(
    // 1. Module de base (Configuration)
    appModule,

    // 2. Module Réseau (Client de téléchargement sécurisé)
    networkModule,

    // 3. Module Données & Système (Installation, Processus, Réseau)
    dataModule,

    // 4. Module Dépôt
    repositoryModule,

    // 5. Module Permissions
    permissionModule,

    // 6. Module Cas d'utilisation (Métier)
    useCaseModule,
)
