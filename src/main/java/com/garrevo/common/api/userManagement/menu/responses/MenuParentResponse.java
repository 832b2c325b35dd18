package com.garrevo.common.api.userManagement.menu.responses;

/**
 * Menu returned by the user management service, handed unread to UserManagementCallback.
 */
public class MenuParentResponse {
}
