/*
 * Builds one ContextReport at a time for the open context, filling it from events, metadata, input
 * devices and ids, and hands finished reports to the ReportManager. Features registered per stage
 * run as ordered chains. The new-context and end-context chains stop at the first feature that
 * returns false, and the add-event chain passes each feature's returned event to the next,
 * stopping on null. UpdateStageLists must run after features are added, because the chains are
 * cached lists read from featuresMap. newContext dispatches any open report before replacing it,
 * endContext dispatches and clears it, and most setters do nothing while no report is open.
 */
package com.brirodex.mobile.sdk.engine.features;

import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.engine.listeners.OnBaseListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFeatureListener;
import com.brirodex.mobile.sdk.engine.listeners.OnFlowListener;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.managers.InputDeviceManager;
import com.brirodex.mobile.sdk.managers.ReportManager;
import com.brirodex.mobile.sdk.reports.ContextReport;
import com.brirodex.mobile.sdk.reports.Report;
import com.brirodex.mobile.sdk.storage.EventTypeCounter;
import com.brirodex.mobile.sdk.storage.InputDeviceData;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.utils.Logger;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

import java.util.List;
import java.util.Map;

public class Flow extends OnFlowListener {

    /**
     * Set to null by dispose.
     */
    public Logger LOG;
    public final String apiKey;
    public final BrirodexConfig config;
    public final String sessionId;
    public final boolean isExtraTest;
    public final boolean isReplayMode;
    public final ReportManager reportManager;

    /**
     * Boot time of the open context. Live event timestamps are made relative to it.
     */
    public long contextBootTimestamp;
    public ContextReport contextReport;
    public BrirodexContext brirodexContext;

    /**
     * The three stage chains are cached by UpdateStageLists and stay null until it runs. While a
     * chain is null it is skipped, and addEvent returns early.
     */
    public List<OnFeatureListener> listNewContext;
    public List<OnFeatureListener> listEndContext;
    public List<OnFeatureListener> listAddEvents;

    public Flow(final String name,
                final String apiKey,
                final String sessionId,
                final ReportManager reportManager,
                final BrirodexConfig config,
                boolean isExtraTest,
                boolean isReplayMode) {
        super(name);

        this.apiKey = apiKey;
        this.config = config;
        this.sessionId = sessionId;
        this.isExtraTest = isExtraTest;
        this.isReplayMode = isReplayMode;

        this.reportManager = reportManager;

        // The log tag joins the flow name and the runtime class name. For example, a Flow named
        // "main" gets the tag "main_Flow".
        this.LOG = new Logger(name + "_" + this.getClass().getSimpleName());
    }

    /**
     * Binds the feature to this flow. Adding it to a stage is a separate addFeature call.
     */
    private OnFeatureListener handle(final OnFeatureListener feature) {
        feature.setFlow(this);
        return feature;
    }

    public void UpdateStageLists() {
        // stages: 3 = add event, 1 = new context, 2 = end context
        this.listAddEvents = this.getFeatureForStage(3);
        this.listNewContext = this.getFeatureForStage(1);
        this.listEndContext = this.getFeatureForStage(2);
    }

    /**
     * Each create method builds a feature, binds it through handle and returns it with its
     * concrete type.
     */
    public LogicAddEvent createAddEventLogic(final String name) {
        final LogicAddEvent ev = new LogicAddEvent(name);
        return (LogicAddEvent) this.handle(ev);
    }

    public LogicBoostMode createBoostModeLogic(final String name, boolean isEnabled) {
        final LogicBoostMode boostMode = new LogicBoostMode(name, isEnabled);
        return (LogicBoostMode) this.handle(boostMode);
    }

    public FilterEpsilon createEpsilonFeature(final String name) {
        final FilterEpsilon feature = new FilterEpsilon(name);
        return (FilterEpsilon) this.handle(feature);
    }

    /**
     * The sample-rate filter is given the epsilon filter and the add-event logic it works with.
     */
    public FilterSampleRate createSampleRateFeature(final String name, final FilterEpsilon featureEpsilon, final LogicAddEvent addEventLogic) {
        final FilterSampleRate feature = new FilterSampleRate(name, featureEpsilon, addEventLogic);
        return (FilterSampleRate) this.handle(feature);
    }

    public SessionEventCounter createSessionEventCounter(final String name) {
        final SessionEventCounter feature = new SessionEventCounter(name);
        return (SessionEventCounter) this.handle(feature);
    }

    public LogicUpdateCache createUpdateCacheLogic(final String name) {
        final LogicUpdateCache cache = new LogicUpdateCache(name);
        return (LogicUpdateCache) this.handle(cache);
    }

    /**
     * The cached stage lists are not refreshed here, so call UpdateStageLists after adding
     * features.
     */
    @Override
    public OnBaseListener addFeature(int stage, OnFeatureListener... features) {
        return super.addFeature(stage, features);
    }

    @Override
    public void onSessionEnd() {
        if (this.reportManager == null) {
            return;
        }

        this.reportManager.onSessionEnd();
    }


    @Override
    public void dispose() {
        super.dispose();
        this.LOG = null;
        this.contextReport = null;
        this.brirodexContext = null;
        this.contextBootTimestamp = 0;
    }

    /**
     * Returns null when no features map exists or the stage has no entry.
     */
    public List<OnFeatureListener> getFeatureForStage(int stage) {
        if (this.featuresMap == null) {
            return null;
        }
        return this.featuresMap.get(stage);
    }

    public BrirodexContext getBrirodexContext() {
        return this.brirodexContext;
    }


    @Override
    public void newContext(BrirodexContext context, int reportType, int reportFlag) {
        // The boot timestamp is stored first, so events added after the switch are measured from
        // the new context.
        this.contextBootTimestamp = context.bootTimestamp;

        if (listNewContext != null) {
            for (int i = 0; i < listNewContext.size(); i++) {
                // The new-context chain receives the outgoing report, which is null when no
                // context was open.
                if (listNewContext.get(i).newContext(contextReport) == false)
                    break;
            }
        }

        if (this.contextReport != null) {
            // dispatch current context before creating new one
            this.reportManager.onReport(this.contextReport, reportFlag);
        }

        // A missing correlation id is only logged; the report has already been dispatched above.
        if (this.contextReport != null && Logger.shouldCreateLog(6)) {
            final String correlationId = this.contextReport.correlationId;
            boolean isCorrelationIdMissing = (correlationId == null || correlationId.isEmpty());
            if (isCorrelationIdMissing) {
                LOG.e(null, "[!] ERROR: ContextName = \"" + this.contextReport.contextName + "\"" + " - CorrelationId wasn't set or is empty!");
            }
        }


        // The separator that is logged depends on whether a context was already open.
        if (Logger.shouldCreateLog(4)) {
            if (this.contextReport != null) {
                LOG.i(null, "\t[END CONTEXT] = \"" + this.contextReport.contextName + "\"" + " - due to Start Context.");
                LOG.i(null, "\u2560\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2563");
            } else {
                LOG.i(null, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            }

            LOG.i(null, "\t[START CONTEXT] = \"" + context.contextName + "\"");
        }

        this.brirodexContext = context;

        // Each context starts with a fresh counter and with metadata generated from the config.
        this.contextReport = new ContextReport(
                this.apiKey,
                MetaDataUtils.generate(this.config),
                new EventTypeCounter(),
                this.brirodexContext.contextName,
                this.sessionId,
                this.brirodexContext.contextId,
                reportType,
                context.timestamp,
                context.bootTimestamp,
                context.initTimestamp,
                context.initBootTimestamp,
                this.config.getLabel(),
                this.config.getAppVersion(),
                this.config.getHostSdkVersion()
        );

        // A failure while filling input devices is logged, and the new context stays open.
        try {
            InputDeviceManager.putAllInputDeviceData(this.contextReport.metaData.inputDevices);
        } catch (Exception e) {
            LOG.e("newContext", "Error: At Flow = " + this.name + " details = " + e.getMessage());
        }
    }

    public void handleEndContext(final Report report, final String tag, int forcedReportTrigger, int reportFlag) {
        // With no report there is no chain run, no logging and no dispatch.
        if (report == null) {
            return;
        }

        Report useReport = report;
        // The report is cloned only when its trigger differs from the forced one. For example,
        // with trigger 1 and forced trigger 2, the clone goes through the chain and is dispatched.
        if (report.trigger != forcedReportTrigger) {
            useReport = report.clone(forcedReportTrigger);
        }

        if (listEndContext != null) {
            for (int i = 0; i < listEndContext.size(); i++) {
                if (listEndContext.get(i).endContext(useReport) == false)
                    break;
            }
        }
        // Reads the correlation id from the open contextReport, not from the report parameter;
        // endContext passes that same report. The check is skipped in monitoring mode.
        if (!config.isMonitoringMode() && Logger.shouldCreateLog(6)) {
            final String correlationId = this.contextReport.correlationId;
            boolean isCorrelationIdMissing = (correlationId == null || correlationId.isEmpty());
            if (isCorrelationIdMissing) {
                LOG.e(null, "[!] ERROR: ContextName = \"" + tag + "\"" + " - CorrelationId wasn't set or is empty!");
            }
        }

        if (Logger.shouldCreateLog(4)) {
            LOG.i(null, "\t[END CONTEXT] = \"" + tag + "\"");
            LOG.i(null, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        }

        this.reportManager.onReport(useReport, reportFlag);
    }

    /**
     * Ends the open context using its name as the tag, then clears the report and the context
     * together, so later setters do nothing until newContext runs.
     */
    @Override
    public void endContext(long timestamp, int forcedReportTrigger, int reportFlag) {
        this.handleEndContext(this.contextReport, this.contextReport == null ? null : this.contextReport.contextName, forcedReportTrigger, reportFlag);
        this.contextReport = null;
        this.brirodexContext = null;
    }

    @Override
    public void continueContext(int reportType, int reportFlag) {
        //not supported
        LOG.e("continueContext", "Unsupported Method call for this Flow type!");
    }

    @Override
    public void addEvent(UnEvent event, long timestamp) {
        // Needs an open context, an open report and the cached add-event chain.
        if (this.brirodexContext == null || this.contextReport == null || listAddEvents == null) {
            return;
        }

        // In live mode the stored time is relative to the context's boot time: timestamp 5200 with
        // boot time 5000 gives 200. Replay mode keeps the event's own timestamp.
        if (this.isReplayMode == false) {
            event.setTimestamp(timestamp - this.contextBootTimestamp);
        }

        // Each feature may change or replace the event for the next one. A null result stops the
        // chain.
        for (int i = 0; i < listAddEvents.size(); i++) {
            event = listAddEvents.get(i).addEvent(this.contextReport, event);
            if (event == null)
                return;
        }
    }

    @Override
    public void addMetaData(UnMetaData unMetaData) {
        // Only contextReport is checked. newContext sets it together with brirodexContext, and
        // endContext clears them together.
        if (this.contextReport == null) {
            return;
        }

        if (Logger.shouldCreateLog(4)) {
            LOG.i(null, "\t ContextName = \"" + this.contextReport.contextName + "\" -> Key/Value = [\"" + unMetaData.getKey() + "\", \"" + unMetaData.getValue() + "\"]");
        }

        // The context applies the metadata to the open report.
        this.brirodexContext.onUnMetaData(this.contextReport, unMetaData);
    }


    /**
     * Requires an open context, because brirodexContext is used without a null check.
     */
    @Override
    public void addEventToReport(UnEvent event) {
        this.brirodexContext.onUnEvent(this.contextReport, event, this.isExtraTest);
    }

    /**
     * Does nothing when no report is open.
     */
    public void incrementSimilarTouchCount() {
        if (this.contextReport == null) {
            return;
        }
        this.contextReport.counters.similarTouchCounter++;
    }

    @Override
    public void addInputDevice(int id, InputDeviceData inputDeviceData) {
        if (this.brirodexContext == null) {
            return;
        }

        if (this.contextReport == null) {
            return;
        }

        // The device is recorded in the open report's metadata, keyed by its id.
        InputDeviceManager.putInputDeviceData(this.contextReport.metaData.inputDevices, id, inputDeviceData);
        if (Logger.shouldCreateLog(4)) {
            LOG.i(null, "\t ContextName = \"" + this.contextReport.contextName + "\" -> InputDevice = [\"" + id + "\", \"" + inputDeviceData.name + "\"]");
        }
    }

    @Override
    public void setCorrelationID(String correlationID, int reportFlag) {
        if (this.contextReport == null) {
            return;
        }

        if (Logger.shouldCreateLog(4)) {
            LOG.i(null, "\t ContextName = \"" + this.contextReport.contextName + "\" -> CorrelationID = \"" + correlationID + "\"");
        }
        // The id is passed to the context along with the open report.
        this.brirodexContext.onCorrelationID(this.contextReport, correlationID);
    }

    @Override
    public void setUserID(String userID) {
        if (this.contextReport == null) {
            return;
        }

        if (Logger.shouldCreateLog(4)) {
            LOG.i(null, "\t ContextName = \"" + this.contextReport.contextName + "\" -> UserId = \"" + userID + "\"");
        }
        // The user id is passed to the context along with the open report.
        this.brirodexContext.onUserID(this.contextReport, userID);
    }
}
