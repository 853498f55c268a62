package com.obvavia.nfllondon.sociallogin;

import com.obvavia.nfllondon.types.CodedValue;

/**
 * The service a social login uses; its code travels as the "type" of the SocialLogin action URI.
 */
public enum SocialLoginType implements CodedValue {
    Facebook(0x1),
    Twitter(0x2);

    private int code;
    SocialLoginType(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
