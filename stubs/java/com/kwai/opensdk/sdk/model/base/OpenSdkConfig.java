/*
 * Stand-in for the Kuaishou open SDK's settings (not served by any registry). The task flags are
 * put on the request's intent; this stand-in never opens an app market nor shows a loading view,
 * whatever the other settings say.
 */
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
    public final boolean setNewTaskFlag;
    public final boolean setClearTaskFlag;

    private OpenSdkConfig(Builder builder) {
        this.setNewTaskFlag = builder.setNewTaskFlag;
        this.setClearTaskFlag = builder.setClearTaskFlag;
    }

    public static class Builder {
        private boolean setNewTaskFlag;
        private boolean setClearTaskFlag;

        public Builder setGoToMargetAppNotInstall(boolean goToMarket) {
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean goToMarket) {
            return this;
        }

        public Builder setSetNewTaskFlag(boolean setNewTaskFlag) {
            this.setNewTaskFlag = setNewTaskFlag;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean setClearTaskFlag) {
            this.setClearTaskFlag = setClearTaskFlag;
            return this;
        }

        public Builder setShowDefaultLoading(boolean showDefaultLoading) {
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
