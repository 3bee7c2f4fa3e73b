/*
 * Registers a device for push delivery under one owner, holding the register id, the device id and
 * name, and an int provider code. Besides plain getters and setters, it overrides toString so the
 * whole request prints as one line.
 */
package cn.cynevik.calendar.android.api.gson;

import androidx.annotation.NonNull;

public class MsgRequestPushRegister {
    private String owner_id;
    private String register_id;
    private String device_id;
    private String device_name;
    /**
     * provider_id is a code whose values are not defined here; any int passes through unchanged.
     */
    private int provider_id;

    public MsgRequestPushRegister(String owner_id, String register_id, String device_id, String device_name, int provider_id) {
        this.owner_id = owner_id;
        this.register_id = register_id;
        this.device_id = device_id;
        this.device_name = device_name;
        this.provider_id = provider_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public int getProvider_id() {
        return provider_id;
    }

    public String getRegister_id() {
        return register_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public void setRegister_id(String register_id) {
        this.register_id = register_id;
    }

    @NonNull
    @Override
    public String toString() {
        return "MsgRequestPushRegister{" +
                "owner_id='" + owner_id + '\'' +
                ", register_id='" + register_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", provider_id=" + provider_id +
                '}';
    }
}
