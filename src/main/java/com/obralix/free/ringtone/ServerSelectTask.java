/*
 * Times a download of each listed host's check.txt and writes the quickest storage host and API
 * host into AppConfig. Host lists are filtered by the stored country, uppercased. Nothing runs
 * until RingtoneHelper.commonInfo is set. A single listed host is taken without timing, and a host
 * whose time is -1 (failed) is only logged.
 */
package com.obralix.free.ringtone;

import java.util.List;

// Picks the fastest storage host and the fastest API host listed for the user's country.
final class ServerSelectTask implements Runnable {
    ServerSelectTask() {
    }

    @Override
    public void run() {
        List<String> checkServers;
        String bestServer;
        if (RingtoneHelper.commonInfo != null) {
            String currentCountry = SettingsStore.getInstance().getCountry().toUpperCase();
            List<String> checkStorages = RingtoneHelper.findRegionValues(currentCountry, RingtoneHelper.commonInfo.getCheckStorage());
            long requestStartTime = System.currentTimeMillis();
            // Also the ceiling: a host taking 100000 ms or more is never chosen; for example,
            // times 120, -1 and 80 pick the 80 ms host.
            long timeBest = 100000;
            String errorUrl = "";
            String bestUrl = "";
            if (checkStorages.size() == 1) {
                bestUrl = checkStorages.get(0);
            } else if (checkStorages.size() > 1) {
                long requestTime;
                for (String url : checkStorages) {
                    requestTime = RingtoneRepository.measureFileLoadTime(url + "/ringstorage/check.txt");
                    if (requestTime == -1) {
                        errorUrl = errorUrl + "," + url;
                    } else if (requestTime < timeBest) {
                        timeBest = requestTime;
                        bestUrl = url;
                    }
                }
                RingtoneHelper.logMessage("errorUrl: " + errorUrl);
                // Reused here for the total time spent on all storage checks.
                requestTime = System.currentTimeMillis() - requestStartTime;
                RingtoneHelper.logMessage("All time: " + requestTime + "ms");
            }
            // If no host qualifies, currentStorage keeps its previous value.
            if (!RingtoneHelper.isBlank(bestUrl)) {
                AppConfig.bestStorageUrl = bestUrl + "/ringstorage/";
                AppConfig.currentStorage = AppConfig.bestStorageUrl;
                RingtoneHelper.logMessage("Best Url: " + AppConfig.currentStorage);
            }
            checkServers = RingtoneHelper.findRegionValues(currentCountry, RingtoneHelper.commonInfo.getCheckServerList());
            // Reset so the API hosts are compared only among themselves.
            timeBest = 100000;
            String errorSV = "";
            // Without any API host listed, the storage host is used
            bestServer = bestUrl;
            if (checkServers.size() == 1) {
                bestServer = checkServers.get(0);
            } else if (checkServers.size() > 1) {
                requestStartTime = System.currentTimeMillis();
                // Cleared so that if every API host fails, the storage host is not used and
                // restUrl stays unchanged.
                bestServer = "";
                for (String server : checkServers) {
                    long requestTime = RingtoneRepository.measureFileLoadTime(server + "/ringtonegz/check.txt");
                    if (requestTime == -1) {
                        errorSV = errorSV + "," + server;
                        continue;
                    }
                    if (requestTime < timeBest) {
                        timeBest = requestTime;
                        bestServer = server;
                    }
                }
                RingtoneHelper.logMessage("errorSV: " + errorSV);
                RingtoneHelper.logMessage("All time SV: " + (System.currentTimeMillis() - requestStartTime) + "ms");
            }
            // If no host qualifies, restUrl keeps its previous value.
            if (!RingtoneHelper.isBlank(bestServer)) {
                AppConfig.restUrl = bestServer + "/ringtonegz/rest/";
                RingtoneHelper.logMessage("Best SV: " + AppConfig.restUrl);
            }
        }
    }
}
