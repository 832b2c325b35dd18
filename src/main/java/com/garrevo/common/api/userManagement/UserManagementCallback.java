package com.garrevo.common.api.userManagement;

import com.garrevo.common.api.userManagement.menu.responses.MenuParentResponse;

/**
 * Receives the menu loaded from the user management service.
 */
public interface UserManagementCallback {
    /**
     * Gets the menu exactly as the service returned it, without any checks.
     */
    void onMenuLoaded(MenuParentResponse menu);
}
