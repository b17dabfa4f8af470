/*
 * Three nested levels of public fields. A Building has its yq name and a list of House, each House
 * has its lh name and a list of Door, and each Door has its fh name. Each toString returns its own
 * level's name field unchanged.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

/** Garden -> building -> door; toString is what the pickers show. */
public class Building {
    public String yq;
    public List<House> lh;

    @Override
    public String toString() {
        return yq;
    }

    public static class House {
        public String lh;
        public List<Door> fh;

        @Override
        public String toString() {
            return lh;
        }

        public static class Door {
            public String fh;

            @Override
            public String toString() {
                return fh;
            }
        }
    }
}
