/*
 * Stand-in for Firebase Dynamic Links' DynamicLink (link service): the builder of a short link.
 * The short link is the domain prefix followed by a code made from the long link, so the same
 * long link always gets the same short link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Android and iOS parameters are dropped in this stub, while Dynamic Links adds them to
         * the link it builds.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        /**
         * Made locally here with no network call, whereas Dynamic Links asks its server for the
         * short link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Task.forException(new IllegalArgumentException("link and domain prefix are required"));
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(link.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    code.append(String.format("%02x", digest[i]));
                }
                final Uri shortLink = Uri.parse(domainUriPrefix + "/" + code);
                return Task.forResult(() -> shortLink);
            } catch (Exception e) {
                return Task.forException(e);
            }
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            public Builder(String packageName) {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        public static class Builder {
            public Builder(String bundleId) {
            }

            public Builder setAppStoreId(String appStoreId) {
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }
}
