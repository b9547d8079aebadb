/*
 * Holds the user's token pieces and profile text as mutable strings. The no-argument constructor
 * sets login state to -1, while the full constructor takes every value except the avatar link in
 * one call. Getters and setters pass values through unchanged.
 */
package com.lanrevia.xianblcsgl;

/**
 * 用户信息
 */
public class UserInfo {
    private String token;              //token---用于验证用户登录信息
    /**
     * The token head is kept apart from the token. A caller joining them, as the Authorization
     * header does, concatenates head then token with nothing between, so any separator has to be
     * part of one of the two.
     */
    private String tokenHead;
    private String userId;
    private String userNumber;         //用户账号
    private String userAvatar;         //用户头像
    private String userAvatarUrl;      //用户头像的链接地址
    private String userName;           //用户昵称
    private String userSex;            //用户性别
    private String userBirthday;       //用户生日
    private String userIntroduction;   //用户简介
    private String userType;          //用户类型
    private String userAddress;       //用户地址

    /**
     * Login state is text, not a boolean or enum, and -1 is the only value given a meaning here.
     */
    private String userLoginState;    //用户登录状态 -1：未登录（默认）

    public UserInfo() {
        //默认为未登录状态
        this.userLoginState="-1";
    }

    /**
     * Parameter order differs from assignment order, and userAvatarUrl has no parameter, so it
     * stays null until its setter is called. All twelve arguments are Strings in one long run, so
     * the compiler does not catch a swap at a call site.
     */
    public UserInfo(String token,String tokenHead, String userId, String userNumber, String userAvatar,String userName, String userSex, String userType, String userAddress, String userBirthday, String userIntroduction,  String userLoginState) {
        this.tokenHead = tokenHead;
        this.token = token;
        this.userId = userId;
        this.userNumber = userNumber;
        this.userAvatar = userAvatar;
        this.userType = userType;
        this.userAddress = userAddress;
        this.userBirthday = userBirthday;
        this.userIntroduction = userIntroduction;
        this.userName = userName;
        this.userSex = userSex;
        this.userLoginState = userLoginState;
    }

    public String getTokenHead() {
        return tokenHead;
    }

    public String getToken() {
        return token;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIntroduction() {
        return userIntroduction;
    }

    public String getUserLoginState() {
        return userLoginState;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIntroduction(String userIntroduction) {
        this.userIntroduction = userIntroduction;
    }

    public void setUserLoginState(String userLoginState) {
        this.userLoginState = userLoginState;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
    /**
     * Token and token head can be replaced separately, so a caller refreshing one should set both
     * before either is read for a request.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenHead(String tokenHead) {
        this.tokenHead = tokenHead;
    }

    @Override
    public String toString() {
        // Delegates to Object, so the result names the class and a hash code rather than any field
        // values.
        return super.toString();
    }
}
