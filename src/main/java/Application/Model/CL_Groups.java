/*
 * Lists the contact groups of GROUPS, sorted by name, as beans holding ID and name; an SQL error
 * is printed and gives an empty or partial list.
 */
package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanGroup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Groupes de contacts (table GROUPS : ID, NAME).
 */
public class CL_Groups {

    /**
     * @return tous les groupes, triés par nom.
     */
    public static ArrayList<CL_BeanGroup> selectAllForImport() {
        ArrayList<CL_BeanGroup> al = new ArrayList<CL_BeanGroup>();
        try (PreparedStatement ps = CL_Application.m_connection.prepareStatement("SELECT ID, NAME FROM GROUPS ORDER BY NAME")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                al.add(new CL_BeanGroup(rs.getInt("ID"), rs.getString("NAME")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al;
    }
}
