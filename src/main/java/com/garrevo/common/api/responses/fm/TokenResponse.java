package com.garrevo.common.api.responses.fm;

/**
 * Answer to the push token registration and to the logout. The app reads nothing from it.
 */
public class TokenResponse {
}
