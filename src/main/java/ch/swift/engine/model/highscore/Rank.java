/*
 * Simple XML binds this class and its nested Person from the annotations alone, filling the
 * private fields directly, so no setters or constructors beyond the implicit default ones are
 * needed.
 */
package ch.swift.engine.model.highscore;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The score server's answer to RankOfPlayer: the player's place for each period, e.g.
 * <pre>
 * &lt;rank&gt;
 *     &lt;person scope="d" rank="3"/&gt;
 *     &lt;person scope="w" rank="12"/&gt;
 *     &lt;person scope="m" rank="40"/&gt;
 *     &lt;person scope="y" rank="118"/&gt;
 * &lt;/rank&gt;
 * </pre>
 * scope is d (day), w (week), m (month) or y (year). Unknown elements and attributes are
 * ignored; without any person getPersons returns null.
 */
@Root(name = "rank", strict = false)
public class Rank {

    /**
     * inline = true takes the person elements directly inside rank, with no wrapping list element.
     */
    @ElementList(entry = "person", inline = true, required = false)
    private List<Person> persons;

    public List<Person> getPersons() {
        return persons;
    }

    @Root(name = "person", strict = false)
    public static class Person {

        /**
         * Stays null when the attribute is absent.
         */
        @Attribute(name = "scope", required = false)
        private String scope;

        /**
         * A primitive int, so a person without a rank attribute reports 0, below the lowest real
         * place of 1.
         */
        @Attribute(name = "rank", required = false)
        private int rank;

        public String getScope() {
            return scope;
        }

        /**
         * The player's place in the scope, 1 being the best.
         */
        public int getRank() {
            return rank;
        }

        @Override
        public String toString() {
            return "Person[scope=" + scope + ", rank=" + rank + "]";
        }
    }
}
