/*
 * Serializable type with no fields or methods.
 */
package com.weldeRo.team.Libmodel;

import java.io.Serializable;

public class ChallengeSettingBody implements Serializable {
}
