/*
 * Fetches the list of content sources over the network and parses the XML reply through SAX
 * callbacks. getContentSources resets the list and the success flag, then hands this handler to
 * the network manager, which feeds the POST response into the callbacks below. Until a response
 * element with status "ok" arrives, every other start element is ignored. After that, each
 * contentSource element starts a new source, and its child elements fill one DeviceSettings object
 * that is created on first use and saved to the database when the source element closes. After a
 * successful parse, sources with none of the accepted binding methods are dropped.
 */
package com.zenveria.android.network.handler;

import android.graphics.Color;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ContentSourcesHandler extends DefaultHandler {

    private static final Logger L = Logger.getLogger(ContentSourcesHandler.class);

    /**
     * These four fields are filled by the application component inside the constructor, so the
     * handler can make requests as soon as it is created.
     */
    @Inject
    transient IZenveria app;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient INetworkManager networkManager;

    /**
     * Holds sources in document order. getContentSources returns this field directly, and a
     * successful parse replaces it with the filtered list.
     */
    private ArrayList<ContentSource> sources = new ArrayList<ContentSource>();
    /**
     * This is the contentSource currently open. Several child elements dereference it, so those
     * elements must appear inside a contentSource. It is set back to null when that element ends.
     */
    private ContentSource source;
    private DeviceSettings settings;
    /**
     * Only an ok response element sets this. It also decides whether any other start element is
     * handled and whether filtering runs.
     */
    private boolean success;
    /**
     * Each characters callback inside features adds one entry, including whitespace between tags.
     * The list is never cleared, so it keeps entries from earlier sources and earlier calls on
     * this handler.
     */
    private List<String> featureList = new ArrayList<String>();
    private boolean parsingFeatures = false;

    public ContentSourcesHandler() {Zenveria.getComponent().inject(this);}

    /**
     * The literal 3 is passed through to the network manager unchanged. If an IOException occurs,
     * the flag is false and any sources collected before the failure are returned unfiltered. If
     * the reply is not ok, the returned list is empty.
     */
    public ArrayList<ContentSource> getContentSources(NetworkManager.ApiUrlHolder holder) {
        sources.clear();
        success = false;
        try {
            networkManager.handlePostRequest(holder, this, 3);
            if (success) {
                // Filtering runs only after the whole response has parsed successfully.
                filterContentSourcesToKnownBindingTypes();
            }
        } catch (IOException e) {
            success = false;
            L.e(e);
        }
        return sources;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (success) {
            if ("contentSource".equals(localName)) {
                source = ContentSource.ContentSources.parseFromAttributes(attributes);
                sources.add(source);
            } else if ("bindingMethod".equals(localName)) {
                String method = attributes.getValue("type");
                // Only AssociationCode and Url carry a url attribute. A type of None adds nothing,
                // so a source that lists only None ends up with no binding methods.
                if ("AssociationCode".equals(method) || "Url".equals(method)) {
                    source.addBindingMethod(new ContentSource.BindingMethod(method, attributes.getValue("url")));
                } else {
                    if (!"None".equals(method)) {
                        source.addBindingMethod(new ContentSource.BindingMethod(method));
                    }
                }
            } else if ("defaultDeviceSettings".equals(localName)) {
                // This local variable shadows the field but refers to the same object, which is
                // created on first use.
                DeviceSettings settings = getContentSourceSettings();
                settings.setShowSyncStatus("on".equals(attributes.getValue("showSyncStatus")));
                if (settingsManager.isDeviceTablet()) {
                    settings.setDefaultBrowseModel(BrowseModel.parse(attributes.getValue("androidTabletDefaultView"), null));
                } else {
                    settings.setDefaultBrowseModel(BrowseModel.parse(attributes.getValue("androidPhoneDefaultView"), null));
                }

                String sizeStr = attributes.getValue("autoDownloadOverCellularMaxSizeMB");
                // A missing size becomes 0, and "250" becomes 250L. A non-numeric value throws
                // NumberFormatException out of the parse.
                long defSize = sizeStr == null ? 0 : Long.parseLong(sizeStr);
                settings.setCellularDownloadMaxSize(defSize);
                // These defaults go to the settings manager immediately, in addition to the
                // database save when the contentSource element ends.
                settingsManager.setDefaultGeneralValues(settings);
            } else if ("newBanners".equals(localName)) {
                // The show flag and the colors are given fallbacks, but activeForDays is not: a
                // missing or non-numeric value throws NumberFormatException.
                getContentSourceSettings().setNewBannersSettings(DeviceSettings.NewBannersSettings.createNewBannersSettings()
                        .setShow(Utils.parseBoolean(attributes.getValue("show"), false))
                        .setActiveForDays(Integer.parseInt(attributes.getValue("activeForDays")))
                        .setTextColor(Utils.parseColor(attributes.getValue("textColor"), 0))
                        .setBackgroundColor(Utils.parseColor(attributes.getValue("backgroundColor"), 0))
                        .setText(attributes.getValue("text")));
            } else if ("secondScreen".equals(localName)) {
                getContentSourceSettings().setSecondScreenScreensaverUrl(attributes.getValue("defaultContentUrl"));
            } else if ("dynamicDeviceSettings".equals(localName)) {
                DeviceSettings settings = getContentSourceSettings();
                String color = attributes.getValue("topBannerFontColor");
                if (color != null) {
                    // Color.parseColor throws IllegalArgumentException for an unrecognised color
                    // string. Only a missing attribute is guarded.
                    settings.setTopBarTextColor(Color.parseColor(color));
                }
                settings.setLoginText(attributes.getValue("loginText"));
                settings.setPromptForCustomSource("yes".equals(attributes.getValue("promptForCustomSource")));
                settings.setAddContentSourceMethodAtRoot("yes".equalsIgnoreCase(attributes.getValue("addContentSourceMethodAtRoot")));
                settings.setTermsOfUseUrl(attributes.getValue("termsOfUseUrl"));
                // This reads from the current source, so it needs an open contentSource.
                settings.setShowCollections(source.isSupportsCollections());
                settings.setAndroidNotifyUpgradeIfVersionLessThan(attributes.getValue("androidNotifyUpgradeIfVersionLessThan"));
                settings.setShowRichAnnotations("yes".equals(attributes.getValue("showRichAnnotations")));
            } else if ("AndroidTopBar".equals(localName)) {
                DeviceSettings settings = getContentSourceSettings();
                String color = attributes.getValue("textColor");
                if (color != null) {
                    settings.setTopBarTextColor(Color.parseColor(color));
                }
            } else if ("androidTopBanner".equals(localName)) {
                // Any value other than exactly "no", including a missing attribute, turns the
                // channel title on.
                getContentSourceSettings().setTopBannerChannelTitleOn(!"no".equals(attributes.getValue("channelTitle")));
            } else if ("statusLabel".equals(localName)) {
                getContentSourceSettings().putStatusLabelColor(attributes.getValue("name"),
                        Utils.parseColor(attributes.getValue("labelColor"), 0));
            } else if ("overlayWatermark".equals(localName)) {
                getContentSourceSettings().setWatermark(WatermarkSettings.parse(attributes));
            } else if ("images".equals(localName)) {
                getContentSourceSettings().setImagesBaseUrl(attributes.getValue("baseUrl"));
            } else if ("notification".equals(localName)) {
                // Only the exact value "email" selects EMAIL. Any other value, or no value, gives
                // NONE.
                getContentSourceSettings().setNotificationType("email".equals(attributes.getValue("type")) ?
                        DeviceSettings.NotificationType.EMAIL : DeviceSettings.NotificationType.NONE);
            } else if ("autoDownloadSettings".equals(localName)) {
                DeviceSettings settings = getContentSourceSettings();
                // Only the exact lowercase string "true" enables each preload flag. For example,
                // "TRUE" leaves it off.
                settings.setAutoPreloadImages("true".equals(attributes.getValue("images")));
                settings.setAutoPreloadMedia("true".equals(attributes.getValue("media")));
                settings.setAutoPreloadDocuments("true".equals(attributes.getValue("documents")));
                settingsManager.setDefaultPreloadValues(settings);
            } else if ("features".equals(localName)) {
                parsingFeatures = true;
            }
        } else if ("response".equals(localName)) {
            // This is reached only while success is false. A response element with no status
            // attribute throws NullPointerException here.
            String status = attributes.getValue("status");
            if (status.equals("ok")) {
                success = true;
            }
        }
    }

    /**
     * Builds the settings on first use, keyed by the current source's slug. A settings element
     * outside a contentSource therefore throws NullPointerException.
     */
    private DeviceSettings getContentSourceSettings() {
        if (settings == null) {
            settings = new DeviceSettings(source.slug);
        }
        return settings;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (parsingFeatures) {
            featureList.add(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        // This runs whether or not success is set, but settings can only exist if a child element
        // was handled after an ok response.
        if ("contentSource".equals(localName)) {
            if (settings != null) {
                databaseManager.saveEntity(settings);
            }

            source = null;
            settings = null;

            // This checks every feature collected so far, so once DisableDRM has been seen, each
            // later contentSource end sets the player mode again.
            if (featureList.contains("DisableDRM")) {
                settingsManager.setDefaultPlayerMode(PlayerMode.EXO_PLAYER);
            }
        } else if ("features".equals(localName)) {
            parsingFeatures = false;
        }
    }

    /**
     * Keeps the surviving sources in their original order in a new list, then swaps it in.
     */
    private void filterContentSourcesToKnownBindingTypes() {
        int size = sources.size();
        ArrayList<ContentSource> filteredSources = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ContentSource source = sources.get(i);
            if (sourceSupportBindingMethod(source)) {
                filteredSources.add(source);
            } else {
                L.d("Unsupported binding method");
            }
        }
        sources = filteredSources;
    }

    /**
     * A source is kept if it supports UsernamePassword, UsernamePasswordPin or Url, or if
     * supportBindingMethods returns false for it. For example, a source whose methods include Url
     * is kept.
     */
    private static boolean sourceSupportBindingMethod(ContentSource source) {
        return source.supportBindingMethod("UsernamePassword") || source.supportBindingMethod("UsernamePasswordPin") ||
                source.supportBindingMethod("Url") || !source.supportBindingMethods();
    }
}
