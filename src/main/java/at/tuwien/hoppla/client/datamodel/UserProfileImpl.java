package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.UserProfile;

/**
 * The user profile sent to the preservation server; it holds no preferences yet.
 */
public class UserProfileImpl implements UserProfile {
}
