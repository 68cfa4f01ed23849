/*
 * Package-private snap progress per user: each id starts at GetUserSnapsResponse.UNKNOWN_SNAP_ID,
 * and views starts at 0.
 */
package ru.pelraro.jproto.wim.dto.response;

class SnapState {

    long latestSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
    long viewNextSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
    long lastViewedSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
    int views;

}
