/*
 * Reads an app's listed version from its Google Play details page, fetched and parsed with Jsoup,
 * by scanning elements of one CSS class. The first element whose text equals currentVersion or a
 * "Current Version" label in one of several languages yields its next sibling's trimmed text;
 * otherwise "1.0.0" comes back.
 */
package com.brilanex.app.etc;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketVersionChecker {
    
	public static String getMarketVersion(String packageName, String currentVersion) {
        String defaultVersion 	= "1.0.0";
        String appUrl 			= "https://play.google.com/store/apps/details?id="+packageName;
        try {
            Document doc = Jsoup.connect(appUrl).get();
            Elements Version 	  = doc.select(".BgcNfc");
            for (Element ver : Version) {
                if(!ver.text().equals(currentVersion) 			   &&
                   !ver.text().equals("현재 버전") 				   &&
                   !ver.text().equals("الإصدار الحالي") 		   &&
                   !ver.text().equals("Current Version")     	   &&
                   !ver.text().equals("現在のバージョン")      		   &&
                   !ver.text().equals("Versión Actual")        	   &&
                   !ver.text().equals("当前版本")                  ) continue;
                // The value is taken from the element that follows the matched one, if there is one.
                if (ver.nextElementSibling() == null) continue;
                return ver.nextElementSibling().text().trim();
            }
            // Reached when no element matches or every match lacks a sibling, for example when the
            // page has no element of that class.
            return defaultVersion;
        } catch (IOException e) {
        	// Fetch failures end up as "1.0.0" too, so callers cannot tell them apart from a real
        	// listing.
        	e.printStackTrace();
        }
        return defaultVersion;
	}
}
