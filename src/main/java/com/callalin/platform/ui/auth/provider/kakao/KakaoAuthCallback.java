/*
 * Result callback for the Kakao game SDK that keeps the NXPKakao instance and the NPAuthListener
 * it was built with in public final fields.
 */
package com.callalin.platform.ui.auth.provider.kakao;

import com.kakaogame.KGResultCallback;

import kr.co.callalin.android.sns.NPAuthListener;

public final class KakaoAuthCallback implements KGResultCallback<Object> {
    public final NXPKakao kakao;
    public final NPAuthListener listener;
    public KakaoAuthCallback(NXPKakao kakao,
                      NPAuthListener listener) {
        this.kakao = kakao;
        this.listener = listener;
    }
}
