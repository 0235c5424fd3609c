/*
 * Holds the authorization scopes a login request asks for: one required scope string and two
 * optional ones, all public and nullable. Implementing Parcelable lets the object travel inside an
 * Intent or Bundle, and isValid gates whether the request carries a usable required scope.
 */
package com.kwai.auth.login.kwailogin.applogin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * 快手开放平台支持的授权 list，通过申请。
 *
 */
@Keep
public class AuthScopes implements Parcelable {

    @Nullable
    public String mScopeRequired;
    @Nullable
    public String mScopeOptional0;
    @Nullable
    public String mScopeOptional1;

    public AuthScopes() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, so reordering either side would
     * swap the scope values on the receiving end.
     */
    protected AuthScopes(Parcel in) {
        mScopeRequired = in.readString();
        mScopeOptional0 = in.readString();
        mScopeOptional1 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mScopeRequired);
        dest.writeString(mScopeOptional0);
        dest.writeString(mScopeOptional1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthScopes> CREATOR = new Creator<AuthScopes>() {
        @Override
        public AuthScopes createFromParcel(Parcel in) {
            return new AuthScopes(in);
        }

        @Override
        public AuthScopes[] newArray(int size) {
            return new AuthScopes[size];
        }
    };

    /**
     * Only the required scope is checked, so both optional scopes may be null or empty on a valid
     * object.
     */
    public boolean isValid(){
        // 至少包含一项 必须的 Scope
        return !TextUtils.isEmpty(mScopeRequired);
    }
}
