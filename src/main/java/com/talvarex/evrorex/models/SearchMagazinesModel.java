package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class SearchMagazinesModel implements Serializable {
    private List<Magazines> magazines;

    public List<Magazines> getMagazines() {
        return magazines;
    }

    public static class Magazines implements Serializable {
    }
}
