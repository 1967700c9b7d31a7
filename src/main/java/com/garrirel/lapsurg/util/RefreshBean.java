/*
 * Callback contract for handing an updated user bean to a listener.
 */
package com.garrirel.lapsurg.util;

import com.garrirel.lapsurg.bean.UserBean;

public interface RefreshBean
{
    void refreshUserDetails(UserBean userBeanObject);
}
