/*
 * Package sources, each with a regex that picks the package's RPM file names out of a listing, an
 * official URL and a beta URL.
 */
package com.obroro.update.api.enums;

public enum ERepository {

    FLUX_IMAGES("flux-(.*?).rpm", "http://rpm.repo-host.example/912/2/images/noarch/", "http://rpmbeta.repo-host.example/912/2/images/noarch/"),
    FLUX_EXTRAS("flux-installer(.*?).rpm", "http://rpm.repo-host.example/912/2/extras/noarch/", "http://rpmbeta.repo-host.example/912/2/extras/noarch/"),
    FLUX_UPDATES("flux-patch(.*?).rpm", "http://rpm.repo-host.example/912/2/updates/noarch/", "http://rpmbeta.repo-host.example/912/2/updates/noarch/"),

    /**
     * A null beta URL means this source has no beta location.
     */
    PHONEBOOK("phonebook(.*?).rpm", "http://rpm.repo-host.example/shared/noarch/", null),
    MESSENGER("messenger(.*?).rpm", "http://rpm.repo-host.example/shared/noarch/", null),
    AUTHENTICATOR("authenticator(.*?).rpm", "http://rpm.repo-host.example/134/authenticator-api/noarch/", null);

    private final String crawlerRegex;
    private final String url;
    private final String urlBeta;

    /**
     * Parameter order is regex, official URL, beta URL.
     */
    ERepository(String regexForSearching, String path, String pathBeta){
        this.crawlerRegex = regexForSearching;
        this.url = path;
        this.urlBeta = pathBeta;
    }

    /**
     * Returns the regex, so string conversion yields the pattern, not the constant name.
     */
    public String toString(){
        return crawlerRegex;
    }

    public String getURL(){
        return this.url;
    }

    public String getURLBeta(){
        return this.urlBeta;
    }

    /**
     * The lazy group captures the text between the prefix and "rpm"; the dots are unescaped, so
     * they match any character.
     */
    public String getCrawlerRegex() {
        return crawlerRegex;
    }
}
