/*
 * Fixed list of known packages, each tying a display name, an RPM package name, a removable flag
 * and its source ERepository. Lookups match an incoming full package name by prefix against each
 * entry's short name, the text before the first dot, and take the first match in declaration
 * order.
 */
package com.obroro.update.api.enums;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum EPackage {
    /**
     * Arguments are display name, package name, whether uninstall is allowed, and the repository
     * that holds the package.
     */
    AUTHENTICATOR("Authenticator",  "authenticator-api.noarch", false, ERepository.AUTHENTICATOR),

    PHONEBOOK("Phonebook", "phonebook.noarch", true, ERepository.PHONEBOOK),
    CONTACT_MESSAGE("Contact Message", "messenger.noarch", true, ERepository.MESSENGER),

    /**
     * With no dot in "framework", its short name is the whole string.
     */
    LEUCOPBX("LeucoPBX", "framework", false, ERepository.FLUX_EXTRAS),
    FLUX_INSTALLER("Installer", "flux-installer.noarch", false, ERepository.FLUX_EXTRAS),
    FLUX_PATCH("Patch", "flux-patch.noarch", false, ERepository.FLUX_UPDATES),
    FLUX_ALARM("Alarm", "flux-alarm.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_CDR("CDR", "flux-cdr.noarch", true, ERepository.FLUX_IMAGES),
    FLUX_COLLECTOR("Collector", "flux-collector.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_CTI("CTI", "flux-cti.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_DASHBOARD("Dashboard", "flux-dashboard.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_UPDATE("Update", "flux-update.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_FIREWALL("Firewall", "flux-firewall.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_LICENSE("License", "flux-license.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_RECORDING("Recording", "flux-recording.noarch", true, ERepository.FLUX_IMAGES),
    FLUX_SOFTSWITCH("Softswitch", "flux-softswitch.noarch", false, ERepository.FLUX_IMAGES),
    FLUX_CALL_CENTER("Call Center", "flux-call-center.noarch", true, ERepository.FLUX_IMAGES);


    private final String name;
    private final String packageName;
    private final Boolean canRemove;
    private final ERepository repository;

    EPackage(String name, String packageName, Boolean canRemove, ERepository repository) {
        this.name = name;
        this.packageName = packageName;
        this.repository = repository;
        this.canRemove = canRemove;
    }

    /**
     * For "flux-cdr-1.0.noarch" the scan reaches FLUX_CDR, whose short name is "flux-cdr", and
     * returns "CDR"; an unmatched name is returned unchanged.
     */
    public static String getNameByPackageName(String packageName) {
        EPackage module = Stream.of(EPackage.values())
                .filter(e -> packageName.startsWith(e.getShortPackageName())).findFirst().orElse(null);
        return module != null ? module.getName() : packageName;
    }

    /**
     * Returns null when no prefix matches; a null argument throws NullPointerException at
     * startsWith.
     */
    public static EPackage getPackageByPackageName(String packageName) {
        return Stream.of(EPackage.values())
                .filter(e -> packageName.startsWith(e.getShortPackageName())).findFirst().orElse(null);
    }

    /**
     * Unknown packages count as removable, unlike JUpdateController, which rejects unknown names
     * with a 400 before this question arises.
     */
    public static boolean getCanRemoveByPackageName(String packageName) {
        EPackage ePackage = Stream.of(EPackage.values())
                .filter(e -> packageName.startsWith(e.getShortPackageName())).findFirst().orElse(null);
        if(ePackage != null){
            return ePackage.getCanRemove();
        }
        return true;
    }

    /**
     * Returns a fresh list in declaration order each call, so callers may change it without
     * touching the enum.
     */
    public static List<EPackage> getAll() {
        return Stream.of(EPackage.values())
                .collect(Collectors.toList());
    }

    /**
     * Returns the display name, so printing or string conversion shows for example "Call Center"
     * rather than FLUX_CALL_CENTER.
     */
    public String toString() {
        return name;
    }


    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Splits on a literal dot; for "authenticator-api.noarch" this yields "authenticator-api".
     */
    public String getShortPackageName() {
        return packageName.split("\\.")[0];
    }

    public ERepository getRepository() {
        return repository;
    }

    public Boolean getCanRemove() {
        return canRemove;
    }
}
