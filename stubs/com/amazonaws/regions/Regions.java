// Stand-in for the AWS SDK's com.amazonaws.regions.Regions: only the region the app names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
