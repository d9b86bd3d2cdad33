/*
 * Lists a DAO's database role: master, slave, or not applicable.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

public enum DataBaseControl {
    MASTER,
    SLAVE,
    NA,
}
