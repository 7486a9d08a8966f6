// Stand-in for a Firebase Authentication ID-token result (com.google.firebase.auth).
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
