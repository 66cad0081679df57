// Stand-in for the Geetest captcha SDK (not served here): the callbacks of one captcha run.
package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

public abstract class GT3GeetestBindListener {

    /** The dialog was closed by the user; num tells how. */
    public void gt3CloseDialog(int num) {
    }

    /** Extra parameters for the api_1 request. */
    public Map<String, String> gt3CaptchaApi1() {
        return null;
    }

    /** The api_1 answer the run starts from. */
    public void gt3FirstResult(JSONObject jsonObject) {
    }

    /** The captcha is drawn and waits for the user. */
    public void gt3DialogReady() {
    }

    public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
    }

    /** true: the app checks the answer with its own server (api_2) itself. */
    public boolean gt3SetIsCustom() {
        return false;
    }

    public void gt3GetDialogResult(String result) {
    }

    /** The user's answer (challenge, validate, seccode) when status is true. */
    public void gt3GetDialogResult(boolean status, String result) {
    }

    /** Extra parameters for the api_2 request when the SDK makes it. */
    public Map<String, String> gt3SecondResult() {
        return null;
    }

    /** The api_2 answer when the SDK makes that request. */
    public void gt3DialogSuccessResult(String result) {
    }

    public void gt3DialogOnError(String error) {
    }
}
