package cc.sylerel.framework.bean;

/**
 * The game role; a fresh instance (empty id, level 0) stands for "no role entered yet".
 */
public class AkRoleParam {
    /**
     * Empty, not null, until set. setRoleId stores null as given.
     */
    private String roleId = "";
    /**
     * 0 until set.
     */
    private int roleLevel;

    public AkRoleParam() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
