package eu.eldenia.data.map;

import android.location.Location;

import com.lanreren.deeper.communication.DeeperConnector;

import eu.eldenia.data.sql.model.IceHoleEntity;
import eu.eldenia.data.sql.model.IceHolesGroup;
import eu.eldenia.data.sql.session.SonarSession;

import java.util.List;

/**
 * Tracking system for holes in ice.
 */

public interface IceHoleService {

    /** Returns group containing given location if any. */
    IceHolesGroup getGroupAt(Location location);

    /** Updates any records about current state. */
    void update();

    /** Finds which group has this hole entity. */
    IceHolesGroup findGroupOf(IceHoleEntity iceHoleEntity);

    /** Finds group near given location (doesn't have to be exact match). */
    IceHolesGroup findGroupNear(Location location, float maxDistance);

    /** Gets group which has same Id (from DB) as the supplied id. */
    IceHolesGroup getGroupById(long id);

    /** Finds entity which is **exactly** at given location. */
    IceHoleEntity findEntity(Location location);

    /** Sets ice hole groups for checking */
    void setGroups(List<IceHolesGroup> groups);

    boolean isEnabled();

    /**
     * Tries to add an ice hole (does not add it in duplicate location)
     * @return ice hole has been added
     */
    boolean tryAddHole(DeeperConnector connector, SonarSession sonarSession, Location location);

    /** Checks whether current location is near any ice hole */
    boolean isNearHole(Location location);

    void clearGroups();

    void reload();
}
