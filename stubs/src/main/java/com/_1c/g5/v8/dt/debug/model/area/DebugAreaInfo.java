/* Stand-in (stubs/): the debug areas model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.model.area;

import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A named debug area: the target types, users and data separators it filters on.
 */
public class DebugAreaInfo
{
    private String name;
    private Boolean useMaskOfTargetTypes;
    private Boolean useMaskOfUsers;
    private Boolean useMaskOfDSArea;
    private final EList<DebugTargetType> targetType = new BasicEList<>();
    private final EList<DebugAreaUserInfo> userInfo = new BasicEList<>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getUseMaskOfTargetTypes()
    {
        return useMaskOfTargetTypes;
    }

    public void setUseMaskOfTargetTypes(boolean use)
    {
        useMaskOfTargetTypes = use;
    }

    public Boolean getUseMaskOfUsers()
    {
        return useMaskOfUsers;
    }

    public void setUseMaskOfUsers(boolean use)
    {
        useMaskOfUsers = use;
    }

    public Boolean getUseMaskOfDSArea()
    {
        return useMaskOfDSArea;
    }

    public EList<DebugTargetType> getTargetType()
    {
        return targetType;
    }

    public EList<DebugAreaUserInfo> getUserInfo()
    {
        return userInfo;
    }
}
