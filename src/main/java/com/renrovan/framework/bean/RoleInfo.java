/*
 * Mutable holder for seventeen role fields. All of them are kept as strings, even numeric ones
 * such as level, balance and power, so the game chooses their text form. Each field stays null
 * until its setter runs, no setter validates its value, and a caller may fill only some fields, as
 * GameActivity does.
 */
package com.renrovan.framework.bean;

/**
 * The game's role as it fills it for enterGame, createNewRole and roleLevelUp.
 */
public class RoleInfo {
    /**
     * GameActivity sets only this field and the next four (role name, server id, server name and
     * level) before enterGame.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Text such as "1" in GameActivity; nothing here parses it.
     */
    private String roleLevel;
    /**
     * This field and every one below it stay null for GameActivity's role.
     */
    private String vipLevel;
    private String roleBalance;
    private String partyName;
    /**
     * Kept as text with no fixed format.
     */
    private String roleCreateTime;
    /**
     * partyId and partyName pair a role with its party, but nothing here checks that they agree.
     */
    private String partyId;
    private String roleGender;
    private String rolePower;
    private String partyRoleId;
    private String partyRoleName;
    /**
     * The profession's id and name are kept separately, like the party fields.
     */
    private String professionId;
    private String profession;
    /**
     * The whole friend list is one string, so any separator or encoding is the caller's choice.
     */
    private String friendList;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getFriendList() {
        return friendList;
    }

    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }
}
