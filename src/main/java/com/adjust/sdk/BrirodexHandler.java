/*
 * Queues reports and delivers them one at a time through a scheduler, either to listener callbacks
 * taken from the config or to the server. sendReports queues each report with a retry count of
 * zero and then requests a send. sendNextReportI takes the head of the queue and sends it at once,
 * or after a backoff delay if it has failed before, and then requests the next send, so the queue
 * drains as a chain of tasks. A missing server response or any exception raises the report's retry
 * count and puts it back at the tail. init must run before any send, because it creates the queue,
 * listeners and package sender.
 */
package com.adjust.sdk;

import com.adjust.sdk.network.ActivityPackageSender;
import com.adjust.sdk.network.IActivityPackageSender;
import com.adjust.sdk.scheduler.SingleThreadCachedScheduler;
import com.adjust.sdk.scheduler.ThreadScheduler;
import com.brirodex.mobile.sdk.reports.Report;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrirodexHandler implements IBrirodexHandler {
    private ILogger logger;
    private BackoffStrategy backoffStrategy;
    private ThreadScheduler scheduler;
    /**
     * FIFO queue: entries are appended at the tail and taken from index 0. It is changed only
     * inside tasks given to the scheduler.
     */
    private List<QueuedReport> reportsQueue;
    private IActivityPackageSender activityPackageSender;
    private OnObservationPackageListener onObservationPackageListener;
    private OnObservationJsonStringListener onObservationJsonStringListener;
    /**
     * Held weakly so this handler does not keep the activity handler alive. Once it is cleared,
     * sends return without sending.
     */
    private WeakReference<IActivityHandler> activityHandlerWeakRef;

    /**
     * Converts backoff milliseconds to seconds for the retry log message.
     */
    private static final double MILLISECONDS_TO_SECONDS_DIVISOR = 1000.0;


    public BrirodexHandler(IActivityHandler activityHandler) {
        this.init(activityHandler);

        this.logger = AdjustFactory.getLogger();
        // Retry delays use the factory's SDK-click backoff strategy.
        this.backoffStrategy = AdjustFactory.getSdkClickBackoffStrategy();
        this.scheduler = new SingleThreadCachedScheduler("BrirodexHandler");
    }

    /**
     * Each report is wrapped with a retry count of 0 inside a scheduler task. sendReports submits
     * this task before its send request.
     */
    private void addReports(final Report... reports) {
        this.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                for (Report report : reports) {
                    reportsQueue.add(new QueuedReport(report, 0));
                    logger.debug("Added report %d", reportsQueue.size());
                }
            }
        });
    }

    /**
     * Each of the three headers is added only when its value is non-null and non-empty, so the map
     * can be empty. User-Agent comes from the JVM's http.agent system property.
     */
    private Map<String, String> buildHeaderMapI(ActivityPackage activityPackage) {
        final Map<String, String> mapHeader = new HashMap<String, String>();

        String userAgentString = System.getProperty("http.agent");

        if (userAgentString != null && !userAgentString.isEmpty()) {
            mapHeader.put("User-Agent", userAgentString);
        }

        String clientSdkString = activityPackage.getClientSdk();

        if (clientSdkString != null && !clientSdkString.isEmpty()) {
            mapHeader.put("Client-Sdk", clientSdkString);
        }

        String authorizationHeaderString = this.activityPackageSender.getAuthorizationHeader(activityPackage);

        if (authorizationHeaderString != null && !authorizationHeaderString.isEmpty()) {
            mapHeader.put("Authorization", authorizationHeaderString);
        }

        return mapHeader;
    }

    /**
     * A null prefix yields the bare SDK tag. Otherwise the prefix is joined with "@": for example,
     * "x" becomes "x@" followed by the tag.
     */
    private String getClientSdk(String sdkPrefix) {
        if (sdkPrefix == null) {
            return "android4.29.1";
        } else {
            return Util.formatString("%s@%s", sdkPrefix, "android4.29.1");
        }
    }

    /**
     * Builds a package from the activity handler's current config, device info, state and session
     * parameters, stamped with the current time. It then routes the package to the callbacks or to
     * the server.
     */
    private void sendCurrentReportI(final QueuedReport queuedReport) {
        try {
            IActivityHandler activityHandler = this.activityHandlerWeakRef.get();

            if (activityHandler == null) {
                // The report is dropped without a retry when the activity handler is gone.
                return;
            }

            AdjustConfig adjustConfig = activityHandler.getAdjustConfig();

            Report report = queuedReport.report;

            JsonSerializer jsonSerializer = new JsonSerializer();

            String serialized = jsonSerializer.serialize(report);

            long now = System.currentTimeMillis();

            PackageBuilder packageBuilder = new PackageBuilder(
                    activityHandler.getAdjustConfig(),
                    activityHandler.getDeviceInfo(),
                    activityHandler.getActivityState(),
                    activityHandler.getSessionParameters(),
                    now);

            ActivityPackage activityPackage;

            // The config's monitoring flag chooses the monitoring package over the observation
            // package. Both carry the same serialized report.
            if (adjustConfig.isBrirodexMonitoring()) {
                activityPackage = packageBuilder.buildBrirodexMonitoringPackage(serialized);
            } else {
                activityPackage = packageBuilder.buildBrirodexObservationPackage(serialized);
            }

            // The callback and server paths exclude each other: the server is used only when both
            // listeners are null. When both listeners are set, both callbacks fire.
            if (shouldSendObservationPackageToCallback()) {
                sendObservationPackageToCallbackI(activityPackage);
            }

            if (shouldSendObservationJsonStringToCallback()) {
                sendObservationJsonStringToCallbackI(activityPackage, jsonSerializer);
            }

            if (shouldSendObservationPackageToServer()) {
                sendObservationPackageToServerI(activityPackage, queuedReport);
            }
        } catch (Exception e) {
            logger.error("Exception occurs %s, will retry sending report", e.getMessage());
            willRetrySendingI(queuedReport);
        }
    }


    private void sendNextReport() {
        this.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                sendNextReportI();
            }
        });
    }

    /**
     * Does nothing on an empty queue. The send chain stops there until sendReports, resumeSending
     * or a retry restarts it.
     */
    private void sendNextReportI() {
        if (this.reportsQueue.isEmpty()) {
            return;
        }

        final QueuedReport queuedReport = this.reportsQueue.remove(0);

        int retries = queuedReport.retryCount;

        // After the send finishes, the next send is submitted as a new task, so reports go out one
        // after another.
        Runnable command = new Runnable() {
            @Override
            public void run() {
                sendCurrentReportI(queuedReport);

                sendNextReport();
            }
        };

        // A new report, with retry count 0, is sent at once. A report that failed before waits for
        // the backoff delay first.
        if ((retries <= 0)) {
            command.run();
        } else {
            long waitTime = Util.getWaitingTime(retries, this.backoffStrategy);

            // Example: a 1500 ms wait divided by 1000.0 gives 1.5, which is then formatted for the
            // log.
            String secondsInString = Util.SecondsDisplayFormat.format(waitTime / MILLISECONDS_TO_SECONDS_DIVISOR);

            this.logger.verbose("Waiting for %s seconds before retrying sending reports for the %d time", secondsInString, retries);

            this.scheduler.schedule(command, waitTime);
        }
    }

    /**
     * Headers and body are serialized separately and passed as two JSON strings. The listener is
     * read into a local, so the null check and the call use the same value.
     */
    private void sendObservationJsonStringToCallbackI(ActivityPackage activityPackage, JsonSerializer jsonSerializer) {
        Map<String, String> mapHeader = this.buildHeaderMapI(activityPackage);
        Map<String, String> mapBody = activityPackage.getParameters();

        String headers = jsonSerializer.serialize(mapHeader);
        String body = jsonSerializer.serialize(mapBody);

        OnObservationJsonStringListener listener = this.onObservationJsonStringListener;

        if (listener != null) {
            listener.sendPackage(headers, body);
        }
    }

    private void sendObservationPackageToCallbackI(ActivityPackage activityPackage) {
        Map<String, String> mapHeader = this.buildHeaderMapI(activityPackage);
        Map<String, String> mapBody = activityPackage.getParameters();

        ObservationPackage observationPackage = new ObservationPackage(mapHeader, mapBody);

        OnObservationPackageListener listener = this.onObservationPackageListener;

        if (listener != null) {
            listener.sendPackage(observationPackage);
        }
    }

    /**
     * The package is sent synchronously, blocking the scheduler task until a response arrives.
     */
    private void sendObservationPackageToServerI(ActivityPackage activityPackage, final QueuedReport queuedReport) {
        logger.verbose("%s", activityPackage.getExtendedString());

        ResponseData responseData = this.activityPackageSender.sendActivityPackageSync(activityPackage, null);

        // A response without JSON counts as a failure and schedules a retry.
        if (responseData.jsonResponse == null) {
            willRetrySendingI(queuedReport);

            return;
        }

        IActivityHandler activityHandler = this.activityHandlerWeakRef.get();

        if (activityHandler == null) {
            return;
        }

        // An opted-out state is passed on to the activity handler. Any other response ends work on
        // this report.
        if (responseData.trackingState == TrackingState.OPTED_OUT) {
            activityHandler.gotOptOutResponse();

            return;
        }
    }

    private boolean shouldSendObservationJsonStringToCallback() {
        return this.onObservationJsonStringListener != null;
    }

    private boolean shouldSendObservationPackageToCallback() {
        return this.onObservationPackageListener != null;
    }

    private boolean shouldSendObservationPackageToServer() {
        return this.onObservationPackageListener == null && this.onObservationJsonStringListener == null;
    }

    /**
     * The retry count is raised before the report is queued again. When sendNextReportI reaches
     * the report, it applies the backoff delay.
     */
    private void willRetrySendingI(final QueuedReport queuedReport) {
        queuedReport.retryCount = queuedReport.retryCount + 1;

        this.logger.error("Will retry sending the report for the %d time", queuedReport.retryCount);

        this.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                reportsQueue.add(queuedReport);

                logger.debug("Added report %d", reportsQueue.size());

                sendNextReportI();
            }
        });
    }


    /**
     * Listeners are read from the config only here, so later changes to the config are not seen.
     * Calling init again replaces the queue and discards any pending reports.
     */
    @Override
    public void init(IActivityHandler activityHandler) {
        AdjustConfig adjustConfig = activityHandler.getAdjustConfig();

        this.onObservationPackageListener = adjustConfig.onObservationPackageListener;
        this.onObservationJsonStringListener = adjustConfig.onObservationJsonStringListener;

        this.reportsQueue = new ArrayList<QueuedReport>();

        this.activityHandlerWeakRef = new WeakReference<IActivityHandler>(activityHandler);

        // The sender is built from the config's URL strategy, its paths and the client SDK string.
        this.activityPackageSender = new ActivityPackageSender(
                adjustConfig.urlStrategy,
                adjustConfig.basePath,
                adjustConfig.gdprPath,
                adjustConfig.subscriptionPath,
                getClientSdk((adjustConfig.sdkPrefix)));
    }

    @Override
    public void pauseSending() {
        // nothing to pause, but accept it
    }

    /**
     * No paused state exists, so resuming only requests the next send.
     */
    @Override
    public void resumeSending() {
        this.sendNextReport();
    }

    @Override
    public void sendReports(Report... reports) {
        this.addReports(reports);

        this.sendNextReport();
    }

    /**
     * Inner (non-static) holder that pairs a report with its mutable failure count.
     */
    public class QueuedReport {
        public final Report report;
        public int retryCount;

        public QueuedReport(Report report, int retryCount) {
            this.report = report;
            this.retryCount = retryCount;
        }
    }
}
