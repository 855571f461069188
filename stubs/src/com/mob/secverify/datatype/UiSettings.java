// Stand-in for MobTech SecVerify's auth-page settings (SDK not served here): no auth page is drawn, so the values are not kept.
package com.mob.secverify.datatype;

/**
 * Every setter drops its value and build returns an empty object, whereas in the SDK these
 * settings shape the one-tap login page.
 */
public class UiSettings {
    public static class Builder {
        public Builder setImmersiveTheme(boolean value) { return this; }
        public Builder setCheckboxDefaultState(boolean value) { return this; }
        public Builder setBackgroundImgId(int value) { return this; }
        public Builder setLogoImgId(int value) { return this; }
        public Builder setNavCloseImgId(int value) { return this; }
        public Builder setLogoWidth(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setLogoOffsetY(int value) { return this; }
        public Builder setNumberSizeId(int value) { return this; }
        public Builder setNumberOffsetY(int value) { return this; }
        public Builder setNumberColorId(int value) { return this; }
        public Builder setSwitchAccTextSize(int value) { return this; }
        public Builder setSwitchAccText(int value) { return this; }
        public Builder setSwitchAccOffsetY(int value) { return this; }
        public Builder setSwitchAccColorId(int value) { return this; }
        public Builder setLoginBtnImgId(int value) { return this; }
        public Builder setLoginBtnOffsetY(int value) { return this; }
        public Builder setLoginBtnHeight(int value) { return this; }
        public Builder setLoginBtnTextSize(int value) { return this; }
        public Builder setCheckboxImgId(int value) { return this; }
        public Builder setCheckboxOffsetY(int value) { return this; }
        public Builder setAgreementColorId(int value) { return this; }
        public Builder setAgreementTextSize(int value) { return this; }
        public Builder setAgreementOffsetY(int value) { return this; }
        public Builder setSloganTextColor(int value) { return this; }
        public Builder setCheckboxScaleX(float value) { return this; }
        public Builder setCheckboxScaleY(float value) { return this; }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}
