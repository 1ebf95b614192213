package com.cloud.intecept.firewall.service;

import com.cloud.intecept.history.InterceptRecord;

import java.text.ParseException;
import java.util.Comparator;

public final class DateComparator implements Comparator {
    // newest record first
    private static int compareDates(InterceptRecord p1, InterceptRecord p2) {
    	int dayA = 0;
    	try {
			dayA = Long.signum(
					BlockDao.dateTimeFormat.parse(p2.getCompany()).getTime() -
					BlockDao.dateTimeFormat.parse(p1.getCompany()).getTime()
			);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return dayA;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        final InterceptRecord p1 = (InterceptRecord) arg0;
        final InterceptRecord p2 = (InterceptRecord) arg1;

        return compareDates(p1, p2);
    }
}
