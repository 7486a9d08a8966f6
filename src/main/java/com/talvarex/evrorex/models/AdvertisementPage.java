package com.talvarex.evrorex.models;

import java.io.Serializable;

public class AdvertisementPage implements Serializable {
}
