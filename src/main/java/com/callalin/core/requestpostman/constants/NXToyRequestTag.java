package com.callalin.core.requestpostman.constants;

/**
 * Tags a result with the request it answers.
 */
public enum NXToyRequestTag {
    BillingFinish(1001),
    BillingPayment(1002),
    BillingRequestProduct(1003),
    BillingRestore(1004),
    DeleteGameMetaInfo(1005),
    DisconnectKakao(1006),
    GetGameMetaInfo(1007),
    GetGameMetaInfoListByNpsns(1008),
    GetKakaoFriends(1009),
    GetPolicyList(1010),
    GetSmsEnabled(1011),
    InAppWebView(1012),
    Login(1013),
    Logout(1014),
    OpenKakaoTalkChattingTab(1015),
    SendKakaoInviteMessage(1016),
    SetGameMetaInfo(1017),
    SetPushPolicy(1018),
    ShowCommunity(1019),
    ShowPushMenu(1020);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
