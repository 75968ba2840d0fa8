/*
 * Turns error codes into user-facing text and tells network failures apart from other failures,
 * besides reading the device's first non-loopback IP address. Error codes enter through
 * isNetworkError or convertLocalizedErrorText. The latter maps a code to a ResourceId, then
 * getLocaleText picks one of eighteen per-locale tables by exact locale string, and that table
 * returns a fixed string for the ResourceId. The object holds no fields, so the methods can be
 * called in any order.
 */
package com.callalin.core_ktx.core.utils

import com.callalin.core_ktx.core.NXPErrorCode
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

object NXPNetworkUtil {
    /**
     * Walks every interface and every address inside it, in the order the platform enumerates
     * them, and returns the first address that is not loopback. That address may be IPv4 or IPv6,
     * and the interface is not checked for being up. Returns an empty string when nothing
     * qualifies or when the lookup throws SocketException.
     */
    fun getIPAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement() as NetworkInterface
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement() as InetAddress
                    if (!address.isLoopbackAddress) {
                        return address.hostAddress ?: ""
                    }
                }
            }
        } catch (ex: SocketException) {
            // ignore
        }
        // Reached both when no address qualified and after a SocketException, so callers cannot
        // tell the two cases apart; "" simply means no address.
        return ""
    }

    @JvmStatic
    fun isNetworkError(errorCode: Int): Boolean {
        return errorCode == NXPErrorCode.INVALID_NETWORK.code ||
                errorCode == NXPErrorCode.NETWORK_CANCELED.code ||
                errorCode == NXPErrorCode.NETWORK_TIMEOUT.code ||
                errorCode == NXPErrorCode.NETWORK_UNAVAILABLE.code ||
                errorCode == NXPErrorCode.NETWORK_CONNECTION_LOST.code
    }

    /**
     * Maps an error code to text in the given locale. The three parse codes give request_failed,
     * four network codes give check_network and INVALID_ARGS gives invalid_args_error. Every other
     * code keeps the English default text whatever the locale. Being internal, it is callable only
     * from this module.
     */
    internal fun convertLocalizedErrorText(localeCode: String, errorCode: NXPErrorCode): String {
        // This default is returned for unlisted codes without passing through getLocaleText, so it
        // is English for every localeCode.
        var description = "Fail to convert errorResponse"
        when (errorCode) {
            // Example: ("ja_JP", PARSE_ERR2) calls getLocaleText("ja_JP", request_failed), which
            // returns the Japanese request-failed string.
            NXPErrorCode.PARSE_ERR1, NXPErrorCode.PARSE_ERR2, NXPErrorCode.PARSE_ERR3 -> {
                description = getLocaleText(localeCode, ResourceId.request_failed)
            }
            // NETWORK_CANCELED is not in this group even though isNetworkError counts it, so a
            // cancelled request falls to the else branch and keeps the default text.
            NXPErrorCode.INVALID_NETWORK,
            NXPErrorCode.NETWORK_TIMEOUT,
            NXPErrorCode.NETWORK_UNAVAILABLE,
            NXPErrorCode.NETWORK_CONNECTION_LOST,
            -> {
                description = getLocaleText(localeCode, ResourceId.check_network)
            }
            // INVALID_ARGS is the only code outside the parse and network groups that gets its own
            // localized text.
            NXPErrorCode.INVALID_ARGS -> {
                description = getLocaleText(localeCode, ResourceId.invalid_args_error)
            }
            else -> {
            }
        }
        // Always non-null: either one of the table strings or the default.
        return description
    }

    /**
     * Picks a table by comparing localeCode with seventeen exact strings in language_COUNTRY form
     * with an underscore. Matching is case-sensitive, so "en_US", "ja-JP", "ja_jp" or "" all fall
     * back to the English table. Because this method is public, idpw_error, which
     * convertLocalizedErrorText never requests, is reachable only by calling it directly.
     */
    fun getLocaleText(localeCode: String, rid: ResourceId): String {
        return when (localeCode) {
            "ar_EG" -> getTextAREG(rid)
            "de_DE" -> getTextDEDE(rid)
            "es_ES" -> getTextESES(rid)
            "fr_FR" -> getTextFRFR(rid)
            "hi_IN" -> getTextHIIN(rid)
            "id_ID" -> getTextIDID(rid)
            "it_IT" -> getTextITIT(rid)
            "ja_JP" -> getTextJAJP(rid)
            "ko_KR" -> getTextKOKR(rid)
            "pt_BR" -> getTextPTBR(rid)
            "pt_PT" -> getTextPTPT(rid)
            "ru_RU" -> getTextRURU(rid)
            "th_TH" -> getTextTHTH(rid)
            "tr_TR" -> getTextTRTR(rid)
            "vi_VN" -> getTextVIVN(rid)
            "zh_CN" -> getTextZHCN(rid)
            "zh_TW" -> getTextZHTW(rid)
            else -> getTextENUS(rid)
        }
    }

    /**
     * Each per-locale table is a when expression over ResourceId with no else branch, so the
     * compiler requires a branch for every constant. Adding a ResourceId fails the build until all
     * eighteen tables return a string for it.
     */
    private fun getTextAREG(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "فشل الطلب."
            }
            ResourceId.check_network -> {
                "فشل الطلب. يُرجى التحقق من إعدادات الشبكة الخاصة بك."
            }
            ResourceId.invalid_args_error -> {
                "يُرجى التحقق من معلمات الإدخال."
            }
            ResourceId.idpw_error -> {
                "خطأ في المعرّف أو كلمة المرور."
            }
        }
    }
    private fun getTextDEDE(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Anfrage gescheitert."
            }
            ResourceId.check_network -> {
                "Anfrage gescheitert. Bitte Netzwerk überprüfen."
            }
            ResourceId.invalid_args_error -> {
                "Fehler bei Eingabeparametern"
            }
            ResourceId.idpw_error -> {
                "Fehler bei Kennung oder Passwort"
            }
        }
    }
    /**
     * Fallback table, used by getLocaleText's else branch for any locale code that matches none of
     * the listed strings.
     */
    private fun getTextENUS(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Request failed."
            }
            ResourceId.check_network -> {
                "Request failed. Please check your network settings."
            }
            ResourceId.invalid_args_error -> {
                "Please check input parameters"
            }
            ResourceId.idpw_error -> {
                "ID or password error"
            }
        }

    }

    private fun getTextESES(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Error de solicitud"
            }
            ResourceId.check_network -> {
                "Error de solicitud. Compruebe las conexiones de red."
            }
            ResourceId.invalid_args_error -> {
                "Errores relacionados al ingreso de parámetros"
            }
            ResourceId.idpw_error -> {
                "Error de ID o Contraseña"
            }
        }
    }
    private fun getTextFRFR(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Échec de la requête."
            }
            ResourceId.check_network -> {
                "Échec de la requête. Vérifiez votre environnement réseau."
            }
            ResourceId.invalid_args_error -> {
                "Erreur liée aux paramètres indiqués."
            }
            ResourceId.idpw_error -> {
                "Identifiant ou mot de passe indiqué incorrect."
            }
        }
    }
    private fun getTextHIIN(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "अनुरोध विफल रहा."
            }
            ResourceId.check_network -> {
                "अनुरोध विफल रहा. कृपया अपनी नेटवर्क सेटिंग जाँचें."
            }
            ResourceId.invalid_args_error -> {
                "कृपया इनपुट पैरामीटर जाँचें."
            }
            ResourceId.idpw_error -> {
                "ID या पासवर्ड त्रुटि."
            }
        }
    }
    private fun getTextIDID(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Permintaan gagal."
            }
            ResourceId.check_network -> {
                "Permintaan gagal. Periksa jaringan kamu."
            }
            ResourceId.invalid_args_error -> {
                "Terjadi kesalahan dalam parameter input."
            }
            ResourceId.idpw_error -> {
                "Kamu memasukkan ID atau sandi yang tidak valid."
            }
        }
    }
    private fun getTextITIT(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "La richiesta non è riuscita."
            }
            ResourceId.check_network -> {
                "La richiesta non è riuscita. Controlla il tuo ambiente di rete."
            }
            ResourceId.invalid_args_error -> {
                "Si è verificato un errore nel parametro input."
            }
            ResourceId.idpw_error -> {
                "Hai immesso un ID o una password non valida."
            }
        }
    }
    private fun getTextJAJP(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "要請に失敗しました。"
            }
            ResourceId.check_network -> {
                "要請に失敗しました。ネットワーク環境をチェックしてください。"
            }
            ResourceId.invalid_args_error -> {
                "入力パラメーターエラーです。"
            }
            ResourceId.idpw_error -> {
                "IDまたはパスワードのエラーです。"
            }
        }
    }
    private fun getTextKOKR(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "요청에 실패하였습니다."
            }
            ResourceId.check_network -> {
                "요청에 실패하였습니다. 네트워크 환경을 체크해 주세요."
            }
            ResourceId.invalid_args_error -> {
                "입력 파라미터 오류 입니다."
            }
            ResourceId.idpw_error -> {
                "아이디 또는 비밀번호 오류입니다."
            }
        }
    }
    private fun getTextPTBR(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Falhou ao pedido."
            }
            ResourceId.check_network -> {
                "Falho ao pedido. Confirme a condição do rede."
            }
            ResourceId.invalid_args_error -> {
                "Erro de parâmetro"
            }
            ResourceId.idpw_error -> {
                "Erro de ID ou senha"
            }
        }
    }
    private fun getTextPTPT(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Request failed."
            }
            ResourceId.check_network -> {
                "Request failed. Please check your network settings."
            }
            ResourceId.invalid_args_error -> {
                "Please check input parameters."
            }
            ResourceId.idpw_error -> {
                "ID or password error."
            }
        }
    }
    private fun getTextRURU(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Не удалось отправить запрос."
            }
            ResourceId.check_network -> {
                "Не удалось отправить запрос. Проверьте состояние сети."
            }
            ResourceId.invalid_args_error -> {
                "Ошибка ввода параметра"
            }
            ResourceId.idpw_error -> {
                "Ошибка логина или пароля"
            }
        }
    }
    private fun getTextTHTH(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "คำขอล้มเหลว"
            }
            ResourceId.check_network -> {
                "คำขอล้มเหลว โปรดตรวจสอบเครือข่ายของคุณ"
            }
            ResourceId.invalid_args_error -> {
                "เกิดข้อผิดพลาดในการป้อนพารามิเตอร์"
            }
            ResourceId.idpw_error -> {
                "คุณป้อนIDหรือรหัสผ่านไม่ถูกต้อง"
            }
        }
    }
    private fun getTextTRTR(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Talep başarısız."
            }
            ResourceId.check_network -> {
                "Talep başarısız. Ağ bağlantınızı kontrol edin."
            }
            ResourceId.invalid_args_error -> {
                "Giriş parametresinde bir hata oluştu."
            }
            ResourceId.idpw_error -> {
                "Yanlış kimlik veya şifre girdiniz."
            }
        }
    }
    private fun getTextVIVN(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "Yêu cầu không thành công."
            }
            ResourceId.check_network -> {
                "Yêu cầu không thành công. Vui lòng kiểm tra môi trường mạng của bạn."
            }
            ResourceId.invalid_args_error -> {
                "Đã xảy ra lỗi với thông số nhập."
            }
            ResourceId.idpw_error -> {
                "Bạn đã nhập ID hoặc mật khẩu không hợp lệ."
            }
        }
    }

    /**
     * zh_CN and zh_TW have separate tables with text in different scripts, so a Chinese code must
     * carry the exact country part to reach either one; a bare "zh" gets English.
     */
    private fun getTextZHCN(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "请求失败。"
            }
            ResourceId.check_network -> {
                "请求失败，请确认网络环境。"
            }
            ResourceId.invalid_args_error -> {
                "输入参数错误。"
            }
            ResourceId.idpw_error -> {
                "ID或帐号错误。"
            }
        }
    }
    private fun getTextZHTW(rid: ResourceId): String {
        return when(rid){
            ResourceId.request_failed -> {
                "請求失敗。"
            }
            ResourceId.check_network -> {
                "請求失敗。請確認網路環境。"
            }
            ResourceId.invalid_args_error -> {
                "輸入參數錯誤"
            }
            ResourceId.idpw_error -> {
                "ID或錯誤帳號"
            }
        }
    }

    /**
     * Keys shared by every table and by convertLocalizedErrorText. The lowercase names are
     * referenced directly, so renaming a constant means renaming it in every table branch as well.
     */
    enum class ResourceId {
        request_failed, check_network, invalid_args_error, idpw_error
    }
}
