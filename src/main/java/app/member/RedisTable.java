/*
 * Gives each named table or key family a fixed int code and converts between the two: getValue
 * returns a constant's code, and fromValue looks a code up through one switch. The codes are
 * sparse, running from 1 to 135 with gaps, so only the listed numbers are valid input to
 * fromValue.
 */
package app.member;

import app.proto.wire.Valued;

/**
 * Adding a constant means adding a matching case to fromValue; without it, getValue returns the
 * new code but looking that code up throws.
 */
public enum RedisTable implements Valued {
  ID_SEQUENCE_BASE(1),
  NAME_LOCK(4),
  EMAIL_LOCK(5),
  THING_LOCK(6),
  SIGNUP_CONFIRM(7),
  CACHED_MEMBER(10),
  CACHED_MEMBER_EVENT(11),
  CACHED_MEMBER_DEVICE_APP(12),
  CACHED_EMAIL(13),
  CACHED_AUTH(14),
  CACHED_NAME(15),
  CACHED_LOCUS(16),
  CACHED_THING(17),
  CACHED_MEMBER_EVENTS(24),
  CACHED_MEMBER_EVENTS_BY_TYPE(25),
  CACHED_MEMBER_CHILDREN(26),
  CACHED_MEMBER_PERSONAS(27),
  CACHED_MEMBER_DEVICE_APPS(28),
  CACHED_APP_INSTALL(29),
  CACHED_LOCUS_LOCUS_GROUPS(32),
  CACHED_LOCUS_THINGS(33),
  CACHED_LOCUS_THINGS_BY_TYPE(34),
  CACHED_REL_ROLE_THING(35),
  CACHED_THING_NAT(36),
  CACHED_THING_NAT_BY_TYPE(37),
  CACHED_THING_REL(38),
  CACHED_THING_REL_BY_TYPE(39),
  CACHED_VIEWS_BY_VIEW_TYPE(50),
  CACHED_VIEWS_BY_TARGET_TYPE(51),
  CACHED_VIEWS_BY_TARGET(53),
  CACHED_TARGET_VIEWS(54),
  CACHED_TARGET_VIEWS_BY_LOCUS(55),
  CACHED_TARGET_VIEWS_BY_TYPE(56),
  CACHED_THING_LISTENING(60),
  CACHED_THING_VIEW_LISTENING(61),
  THING_LISTENER(62),
  THING_VIEW_LISTENER(63),
  THING_NOTIFY(70),
  LOCUS_THING_NOTIFS(71),
  /**
   * The five DATEID constants hold consecutive codes 80 to 84 and 85 is unused, so fromValue(85)
   * throws while fromValue(86) returns DEFAULT_TOKEN_APP_VERSION.
   */
  DATEID_LLID_HMAC_KEY(80),
  DATEID_SSID_HMAC_KEY(81),
  DATEID_BTID_HMAC_KEY(82),
  DATEID_CONFIRM_HMAC_KEY(83),
  DATEID_PW_RESET_HMAC_KEY(84),
  DEFAULT_TOKEN_APP_VERSION(86),
  QUEUE(101),
  QUEUE_ACTIVE(102),
  QUEUE_WAIT_TIME(103),
  STATS_APP_HOURLY(116),
  STATS_APP_DAILY(117),
  TMP_APP_INSTALLS(133),
  TMP_INSTALL_SESSIONS(134),
  TMP_APP_UPGRADES(135);

  /**
   * Each code must be unique among the constants, since fromValue maps every code to exactly one
   * constant.
   */
  private final int value;

  private RedisTable(int value) {
    this.value = value;
  }

  public static RedisTable fromValue(int value) {
    // Case order does not affect lookup: codes 4 to 7 are listed after 103 yet still resolve, so
    // fromValue(5) returns EMAIL_LOCK.
    switch (value) {
      case 1: return ID_SEQUENCE_BASE;
      case 10: return CACHED_MEMBER;
      case 11: return CACHED_MEMBER_EVENT;
      case 12: return CACHED_MEMBER_DEVICE_APP;
      case 13: return CACHED_EMAIL;
      case 14: return CACHED_AUTH;
      case 15: return CACHED_NAME;
      case 16: return CACHED_LOCUS;
      case 17: return CACHED_THING;
      case 24: return CACHED_MEMBER_EVENTS;
      case 25: return CACHED_MEMBER_EVENTS_BY_TYPE;
      case 26: return CACHED_MEMBER_CHILDREN;
      case 27: return CACHED_MEMBER_PERSONAS;
      case 28: return CACHED_MEMBER_DEVICE_APPS;
      case 29: return CACHED_APP_INSTALL;
      case 32: return CACHED_LOCUS_LOCUS_GROUPS;
      case 33: return CACHED_LOCUS_THINGS;
      case 34: return CACHED_LOCUS_THINGS_BY_TYPE;
      case 35: return CACHED_REL_ROLE_THING;
      case 36: return CACHED_THING_NAT;
      case 37: return CACHED_THING_NAT_BY_TYPE;
      case 38: return CACHED_THING_REL;
      case 39: return CACHED_THING_REL_BY_TYPE;
      case 50: return CACHED_VIEWS_BY_VIEW_TYPE;
      case 51: return CACHED_VIEWS_BY_TARGET_TYPE;
      case 53: return CACHED_VIEWS_BY_TARGET;
      case 54: return CACHED_TARGET_VIEWS;
      case 55: return CACHED_TARGET_VIEWS_BY_LOCUS;
      case 56: return CACHED_TARGET_VIEWS_BY_TYPE;
      case 60: return CACHED_THING_LISTENING;
      case 61: return CACHED_THING_VIEW_LISTENING;
      case 62: return THING_LISTENER;
      case 63: return THING_VIEW_LISTENER;
      case 70: return THING_NOTIFY;
      case 71: return LOCUS_THING_NOTIFS;
      case 80: return DATEID_LLID_HMAC_KEY;
      case 81: return DATEID_SSID_HMAC_KEY;
      case 82: return DATEID_BTID_HMAC_KEY;
      case 83: return DATEID_CONFIRM_HMAC_KEY;
      case 84: return DATEID_PW_RESET_HMAC_KEY;
      case 86: return DEFAULT_TOKEN_APP_VERSION;
      case 101: return QUEUE;
      case 102: return QUEUE_ACTIVE;
      case 103: return QUEUE_WAIT_TIME;
      case 4: return NAME_LOCK;
      case 5: return EMAIL_LOCK;
      case 6: return THING_LOCK;
      case 7: return SIGNUP_CONFIRM;
      case 116: return STATS_APP_HOURLY;
      case 117: return STATS_APP_DAILY;
      case 133: return TMP_APP_INSTALLS;
      case 134: return TMP_INSTALL_SESSIONS;
      case 135: return TMP_APP_UPGRADES;

      // Codes in the gaps, such as 0, 2, 3, 8 or 52, and any negative code reach this branch;
      // fromValue(52) throws even though 51 and 53 are both defined.
      default: throw new IllegalArgumentException("No RedisTable element defined for value (" + value + ")");
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
