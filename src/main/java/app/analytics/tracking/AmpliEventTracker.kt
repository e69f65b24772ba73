/*
 * Sends the app's internal events to Amplitude analytics through one shared Ampli wrapper held in
 * AmpliHolder.ampli. initialize runs once at startup. It picks an environment, looks up that
 * environment's API key, creates and configures the Amplitude client, and attaches ingestion
 * source metadata through reflection. onEvent then matches each incoming Event by its runtime type
 * and tracks a matching typed Ampli event. It builds each property map only from the fields that
 * are present. Both methods use the same AmpliHolder.ampli instance, so tracking depends on
 * initialize having stored a client there first.
 */
package app.analytics.tracking

import android.content.Context
import androidx.activity.h_2
import app.analytics.events.*
import app.event.*
import app.event.Event
import app.log.Logger
import app.upsell4.UpsellWorkflow
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import java.lang.reflect.Method

/**
 * Holds no state of its own. Every read and write goes to AmpliHolder.ampli, so a second instance
 * of this class shares the same client and enabled flag.
 */
class AmpliEventTracker : EventTracker {

    /**
     * Has two early exits: a client is already set, or the API key came out empty. Only when
     * neither applies does it create the Amplitude client, set the server zone and try to attach
     * ingestion metadata.
     */
    override fun initialize(appContext: Context) {
        // AMPLI_PROD true gives PRODUCTION and false gives DEVELOPMENT. The choice only matters
        // through the API key lookup below, which is keyed by this environment.
        val environment: Ampli.Environment =
            if (AmpliConfig.AMPLI_PROD) Ampli.Environment.PRODUCTION
            else Ampli.Environment.DEVELOPMENT

        // run is inline, so each bare return inside the block leaves initialize itself, not just
        // the lambda.
        run {
            // Only environment is supplied. Every other option, including enabled and
            // clientInstance, keeps the default declared by AmpliOptions.
            val options = AmpliOptions(environment = environment)
            val ampli = AmpliHolder.ampli

            // First, set all options
            ampli.enabled = options.enabled == true

            // enabled has already been written above, so a repeated call still updates the enabled
            // flag before it stops here. It does not create or reconfigure a client.
            if (ampli.amplitude != null) {
                System.err.println("Warning: Ampli is already initialized. ampli.load() should be called once at application start up.")
                return
            }

            h_2.o(options.clientInstance)
            // With an environment, the key is whatever Ampli.apiKeys holds for it, turned into a
            // String. With no environment, the key is the empty string, which the next check
            // rejects.
            val apiKey = if (options.environment != null) Ampli.apiKeys[options.environment]
                .toString() else ""
            h_2.o(options.clientInstance)
            // Returning here happens before ampli.amplitude is assigned. The client therefore
            // stays null, and a later call to initialize passes the already-initialized guard and
            // tries again.
            if (apiKey == "") {
                System.err.println("ampli.load() requires 'environment', 'client.apiKey', or 'client.instance'")
                return
            }

            // Next, initialize Amplitude with the api key and options
            ampli.amplitude = Amplitude.getInstance()
            // Passing applicationContext keeps the client from holding on to whatever Context the
            // caller passed, such as an Activity. The third argument is null.
            ampli.amplitude?.initialize(appContext.applicationContext, apiKey, null)
            // The server zone is applied to the client only after it has been initialized with the
            // key, and it comes from Ampli.serverZone.
            ampli.amplitude?.apply {
                h_2.o(options.clientInstance)
                setServerZone(Ampli.serverZone)
            }
            // These two literals are written into the ingestion metadata object below as its
            // source name and source version.
            val SOURCE_NAME = "android-kotlin-ampli"
            val SOURCE_VERSION = "1.0.0"
            // Everything in this try goes through reflection. The class and methods are looked up
            // by name at run time, so the code needs no compile-time reference to
            // IngestionMetadata.
            try {
                // Class.forName throws ClassNotFoundException when the Amplitude SDK on the
                // classpath does not contain this class. That case lands in the first catch.
                val ingestionMetadataClass =
                    Class.forName("com.amplitude.api.IngestionMetadata")
                // getMethod only finds public methods with exactly one String parameter. A missing
                // or differently typed setter throws NoSuchMethodException.
                val setSourceNameMethod: Method = ingestionMetadataClass.getMethod(
                    "setSourceName",
                    String::class.java
                )
                val setSourceVersionMethod: Method =
                    ingestionMetadataClass.getMethod(
                        "setSourceVersion",
                        String::class.java
                    )
                // newInstance calls the no-argument constructor. Any failure it raises is not one
                // of the three specific exception types, so it falls to the final catch.
                val ingestionMetadata = ingestionMetadataClass.newInstance()
                setSourceNameMethod.invoke(ingestionMetadata, SOURCE_NAME)
                setSourceVersionMethod.invoke(ingestionMetadata, SOURCE_VERSION)
                // The setter is looked up on AmplitudeClient using the reflected metadata class as
                // its parameter type, so that type has to match exactly.
                val setIngestionMetadataMethod: Method =
                    AmplitudeClient::class.java.getMethod(
                        "setIngestionMetadata", ingestionMetadataClass
                    )
                if (ampli.amplitude == null) {
                    System.err.println("Ampli is not yet initialized. Have you called `ampli.load()` on app start?")
                }
                // Method.invoke wraps anything the setter itself throws in
                // InvocationTargetException, which is reported by the generic catch below.
                setIngestionMetadataMethod.invoke(
                    ampli.amplitude!!,
                    ingestionMetadata
                )
            } catch (e: ClassNotFoundException) {
                // Kotlin uses the first catch clause that matches. The three specific clauses come
                // before Exception, so a missing class or method, or a blocked reflective access,
                // prints this note to standard output instead of being reported as unexpected.
                println("com.amplitude.api.IngestionMetadata is available starting from Android SDK 2.38.2 version")
            } catch (e: NoSuchMethodException) {
                println("com.amplitude.api.IngestionMetadata is available starting from Android SDK 2.38.2 version")
            } catch (e: SecurityException) {
                println("com.amplitude.api.IngestionMetadata is available starting from Android SDK 2.38.2 version")
            } catch (e: Exception) {
                // By this point ampli.amplitude is already set, so a metadata failure leaves the
                // client initialized and usable for tracking, just without the source metadata.
                System.err.println("Unexpected error when setting IngestionMetadata")
            }

        }
    }

    /**
     * Each event is logged by its simple class name before matching. Branches are tried top to
     * bottom and the first matching is-check wins, so if one event class extends another, the
     * order of the branches decides which Ampli event is sent.
     */
    override fun onEvent(event: Event) {
        Logger.i("AppTrackEventListener", "onEvent event: ${event.javaClass.simpleName}")

        // The when has no else branch. An event type that matches nothing is logged above and then
        // dropped without any tracking call.
        when (event) {
            //facilityRestrictionSetPrisonMapAddresses
            is PriceFilterEvent -> {
                // run makes the shared Ampli instance the receiver, so track inside the block is
                // called on it.
                AmpliHolder.ampli.run {
                    // maxPrice is sent under the key mapAddrsCount. For example, a maxPrice of 50
                    // gives the map with mapAddrsCount mapped to 50, and a null maxPrice gives an
                    // empty map.
                    val usedPoints = event.maxPrice

                    // ?.let returns null for an absent field, and listOfNotNull drops that null.
                    // toTypedArray plus the spread operator then feeds the remaining pairs to
                    // mapOf's vararg. Absent fields are left out of the map, not sent with a null
                    // value.
                    track(
                        FacilityRestrictionSetPrisonMapAddresses(
                            mapOf(*listOfNotNull(
                                usedPoints?.let { "mapAddrsCount" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //framesSelectionView
            is SearchEvent -> {
                AmpliHolder.ampli.run {
                    // A null query produces an empty property map. A present query is sent under
                    // the key source.
                    val query = event.query
                    track(
                        FramesSelectionView(mapOf(*listOfNotNull(
                            query?.let { "source" to it }
                        ).toTypedArray()), null)
                    )
                }
            }

            //productInfoTapped
            is ProductInfoEvent -> {
                AmpliHolder.ampli.run {
                    val product = event.productName
                    val productId = event.skuCode
                    val checksum = event.source
                    // Each of the three fields is optional on its own. For example, productName
                    // "Mug", a null skuCode and source "home" give a map holding only ProductName
                    // and Source.
                    track(
                        ProductInfoTapped(
                            mapOf(*listOfNotNull(
                                product?.let { "ProductName" to it },
                                productId?.let { "SkuCode" to it },
                                checksum?.let { "Source" to it }
                            ).toTypedArray()),
                        )
                    )
                }
            }

            //productDetailTapped
            is ProductDetailEvent -> {
                AmpliHolder.ampli.run {
                    val product = event.productName
                    val productId = event.skuCode
                    val checksum = event.source
                    // Uses the same three keys and null handling as the ProductInfoEvent branch,
                    // but reports a different Ampli event type.
                    track(
                        ProductDetailTapped(
                            mapOf(*listOfNotNull(
                                product?.let { "ProductName" to it },
                                productId?.let { "SkuCode" to it },
                                checksum?.let { "Source" to it }
                            ).toTypedArray()),
                        )
                    )
                }
            }

            //RedoTapped
            is RedoEvent -> {
                AmpliHolder.ampli.run {
                    // Events with no properties are built with their defaults, so nothing from the
                    // incoming event reaches the tracked payload.
                    track(
                        RedoTapped(
                        )
                    )
                }
            }

            //HomeTapped
            is HomeEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        HomeTapped(
                        )
                    )
                }
            }

            //ShareTapped
            is ShareEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        ShareTapped(
                        )
                    )
                }
            }

            is ButtonEvent -> {
                // ButtonEvent and the MenuEvent, TabEvent, ToolEvent and OptionEvent branches
                // below each map to one fixed Ampli event with no properties.
                AmpliHolder.ampli.run {
                    track(
                        ButtonTapped(
                        )
                    )
                }
            }

            is MenuEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        MenuTapped(
                        )
                    )
                }
            }

            is TabEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        TabTapped(
                        )
                    )
                }
            }

            is ToolEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        ToolTapped(
                        )
                    )
                }
            }

            is OptionEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        OptionTapped(
                        )
                    )
                }
            }

            is PriceEvent -> {
                AmpliHolder.ampli.run {
                    // price is sent under mapAddrsCount, the same key that maxPrice uses in the
                    // PriceFilterEvent branch. Unlike that branch, PriceSet is constructed with
                    // only the map.
                    val usedPoints = event.price

                    track(
                        PriceSet(
                            mapOf(*listOfNotNull(usedPoints?.let { "mapAddrsCount" to it }).toTypedArray())
                        )
                    )
                }
            }
            //ResizeTapped
            is ResizeEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        ResizeTapped(
                        )
                    )
                }
            }
            //addressEntered
            is AddressEvent -> {
                AmpliHolder.ampli.run {
                    val addressLine1 = event.addressLine1
                    val addressLine2 = event.addressLine2
                    // The two address lines are filtered separately. A null addressLine2 sends
                    // AddressLine1 alone, and two nulls send an empty map.
                    track(
                        AddressEntered(
                            mapOf(*listOfNotNull(
                                addressLine1?.let { "AddressLine1" to it },
                                addressLine2?.let { "AddressLine2" to it }
                            ).toTypedArray())
                        )
                    )
                }
            }

            //storageBoxScreenDisplayed
            is DismissEvent -> {
                // The Ampli event type is chosen by this branch, not by any similarity between
                // names. Here a DismissEvent is reported as
                // StorageBoxStorageBoxScreenDisplayedEvent.
                AmpliHolder.ampli.run {
                    track(
                        StorageBoxStorageBoxScreenDisplayedEvent(
                        )
                    )
                }
            }

            // errorOccurred
            is ErrorEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        ErrorOccurred(
                        )
                    )
                }
            }

            //storageBoxScreenBackClicked
            is ReorderEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        StorageBoxScreenBackClickedEvent(
                        )
                    )
                }
            }

            // FilterSelected
            is FilterSelectEvent -> {
                // filter is put into mapOf directly, with no null filtering, so the map always
                // contains the filter key whatever event.filter holds.
                AmpliHolder.ampli.run {
                    track(
                        FilterSelected(
                            mapOf(
                                "filter" to event.filter
                            )
                        )
                    )
                }
            }

            // storageBoxTemplateClickedEvent
            is DesignPickEvent -> {
                AmpliHolder.ampli.run {
                    // Passes the Ampli event through the named parameter event, with designName
                    // sent under design_id and null as the second argument.
                    track(
                        event = StorageBoxTemplateClickedEvent(
                            mapOf(
                                "design_id" to event.designName
                            ), null
                        )
                    )
                }
            }


            is ScrollEvent -> {
                AmpliHolder.ampli.run {
                    // A ScrollEvent is reported as StorageBoxEditTextScreenDisplayedEvent with no
                    // properties.
                    track( StorageBoxEditTextScreenDisplayedEvent())
                }
            }

            // Sort Applied
            is SortEvent -> {
                AmpliHolder.ampli.run {
                    track( SortApplied(
                    )
                    )
                }
            }

            //Filter Applied
            is FilterEvent -> {
                AmpliHolder.ampli.run {
                    track( FilterApplied(
                    )
                    )
                }
            }


            // accountPageDeleteAccountCancelButtonTapped

            is SessionEvent -> {
                // SessionEvent, CheckoutEvent, FrameEvent and SelectEvent each map to one of four
                // distinct account-page or settings-page delete-account events, all without
                // properties.
                AmpliHolder.ampli.run {
                    track( AccountPageDeleteAccountCancelButtonTapped(
                    )
                    )
                }
            }

            //accountPageDeleteAccountContinueButtonTapped
            is CheckoutEvent -> {
                AmpliHolder.ampli.run {
                    track( AccountPageDeleteAccountContinueButtonTapped(
                    )
                    )
                }
            }

            //settingsPageDeleteAccountCancelButtonTapped

            is FrameEvent -> {
                AmpliHolder.ampli.run {
                    track( SettingsPageDeleteAccountCancelButtonTapped(
                    )
                    )
                }
            }

            //settingsPageDeleteAccountContinueButtonTapped

            is SelectEvent -> {
                AmpliHolder.ampli.run {
                    track( SettingsPageDeleteAccountContinueButtonTapped(
                    )
                    )
                }
            }


            //UndoTapped
            is UndoEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        UndoTapped(
                        )
                    )
                }
            }

            //Zoom  Tapped
            is ZoomEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        ZoomTapped(
                        )
                    )
                }
            }

            //CalendarsCustomEventDialogCancelTapped
            is SaveEvent -> {
                AmpliHolder.ampli.run {
                    // SaveEvent, ShuffleEvent and ImportEvent each map to one of three calendar
                    // events, all built with defaults.
                    track(
                        CalendarsCustomEventDialogCancelTappedEvent(
                        )
                    )
                }
            }

            //CalendarsCustomEventToggled
            is ShuffleEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        CalendarsCustomEventToggledEvent(
                        )
                    )
                }
            }

            //CalendarsPdp18MonthClick
            is ImportEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        CalendarsPdp18MonthClickEvent(
                        )
                    )
                }
            }

            //garleVelSplashScreenDisplayed
            is TextEvent -> {
                AmpliHolder.ampli.run {
                    // event.text is sent under ProductName. The CoverEvent, CropEvent and
                    // RotateEvent branches below also send their single optional field under that
                    // same key.
                    track(
                        GarleVelSplashScreenDisplayedEvent(
                            mapOf(*listOfNotNull(
                                event.text?.let { "ProductName" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //garleVelDesignTemplatesPageDisplayed
            is CoverEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        GarleVelDesignTemplatesPageDisplayedEvent(
                            mapOf(*listOfNotNull(
                                event.productType?.let { "ProductName" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //garleVelPersonalizeCTAClicked
            is CropEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        GarleVelPersonalizeCtaClickedEvent(
                            mapOf(*listOfNotNull(
                                event.cropType?.let { "ProductName" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //garleVelDieCutClicked
            is DieCutEvent -> {
                AmpliHolder.ampli.run {
                    // The DieCut pair is not wrapped in let. A Pair object is never null even when
                    // its value is, so listOfNotNull always keeps it. For example, a null dieCut
                    // with category "Label" sends DieCut mapped to null plus ProductName mapped to
                    // Label.
                    track(
                        GarleVelDieCutClickedEvent(
                            mapOf(*listOfNotNull(
                                "DieCut" to event.dieCut,
                                event.category?.let { "ProductName" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //garleVelQuantityClicked
            is ColorEvent -> {
                AmpliHolder.ampli.run {
                    // colorType goes under ProductName and colorValue under quantity, and each is
                    // left out when null.
                    track(
                        GarleVelQuantityClickedEvent(
                            mapOf(*listOfNotNull(
                                event.colorType?.let { "ProductName" to it },
                                event.colorValue?.let { "quantity" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //garleVelProjectSavedClicked
            is RotateEvent -> {
                AmpliHolder.ampli.run {
                    track(
                        GarleVelProjectSavedClickedEvent(
                            mapOf(*listOfNotNull(
                                event.rotation?.let { "ProductName" to it }
                            ).toTypedArray()), null
                        )
                    )
                }
            }


            //failedAlert
            is PhotoSelectEvent -> {
                AmpliHolder.ampli.run {
                    // photoId is placed directly into mapOf, so the photoId key is present even
                    // when its value is null.
                    track(
                        FailedAlert(
                            mapOf(
                                "photoId" to event.photoId
                            ), null
                        )
                    )
                }
            }

            //photoSelectionSearchTapped
            is KeywordEvent -> {
                AmpliHolder.ampli.run {
                    val photoKeywords = event.keywords
                    // The workflow is read from UpsellWorkflow at the moment the event is handled,
                    // so it reflects whatever workflow is current then, not when the event was
                    // created.
                    val workflow: String = UpsellWorkflow.getWorkflow()
                    // Keywords, source and workFlow are plain pairs, so all three are always
                    // present. source is a fixed literal, not taken from the event.
                    track(
                        PhotoSelectionSearchTapped(
                            mapOf(*listOfNotNull(
                                "Keywords" to photoKeywords,
                                "source" to "google Photo",
                                "workFlow" to workflow,
                            ).toTypedArray()), null
                        )
                    )
                }
            }

            //photoSelectionAlbumPhotoCount
            is AlbumEvent -> {
                AmpliHolder.ampli.run {
                    val album = event.album
                    val photoCount = event.pageCount
                    val workflow: String = UpsellWorkflow.getWorkflow()
                    // album and pageCount are always included, with pageCount under albumPhotos.
                    // albumName is optional and goes under source. workFlow is read at handling
                    // time, as in the branch above.
                    track(
                        PhotoSelectionAlbumPhotoCount(
                            mapOf(*listOfNotNull(
                                "album" to album,
                                "albumPhotos" to photoCount,
                                event.albumName?.let { "source" to it },
                                "workFlow" to workflow,
                            ).toTypedArray()), null
                        )
                    )
                }
            }
            // customMessageBackTapped
            is PrintEvent -> {
                AmpliHolder.ampli.run {
                    // PrintEvent, ShapeEvent, ThemeEvent, OverlayEvent, BorderEvent, ExportEvent
                    // and SpacingEvent each map to a custom-message event built with defaults.
                    track( CustomMessageBackTappedEvent(
                    )
                    )
                }
            }

            // customMessageDesignTapped
            is ShapeEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageDesignTappedEvent(
                    )
                    )
                }
            }

            // customMessageEntryTapped
            is ThemeEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageEntryTappedEvent(
                    )
                    )
                }
            }

            //customMessageRealscriptTapped
            is OverlayEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageRealscriptTappedEvent(
                    )
                    )
                }
            }

            //customMessageFontTapped
            is BorderEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageFontTappedEvent(
                    )
                    )
                }
            }


            //customMessageAddToOrderTapped
            is ExportEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageAddToOrderTappedEvent(
                    )
                    )
                }
            }

            //customMessageTextTapped
            is SpacingEvent -> {
                AmpliHolder.ampli.run {
                    track( CustomMessageTextTapped(
                    )
                    )
                }
            }

            //TemplateSelected
            is TemplateEvent -> {
                AmpliHolder.ampli.run {
                    // A null templateId becomes the empty string, and let on a non-null value
                    // always yields the pair. The map therefore always has pcuType, for example
                    // pcuType mapped to an empty string when templateId is null.
                    val pcuType = event.templateId ?: ""
                    track(
                        TemplateSelected(
                            mapOf(*listOfNotNull(pcuType.let { "pcuType" to it }).toTypedArray())
                        )
                    )
                }
            }

            //LayoutSelected
            is LayoutEvent -> {
                AmpliHolder.ampli.run {
                    // Same fallback as the TemplateEvent branch. A null layout still sends pcuType
                    // with an empty string, and the TagEvent and DesignEvent branches below follow
                    // the same rule.
                    val pcuType = event.layout ?: ""
                    track(
                        LayoutSelected(
                            mapOf(*listOfNotNull(pcuType.let { "pcuType" to it }).toTypedArray())
                        )
                    )
                }
            }

            //TagSelected
            is TagEvent -> {
                AmpliHolder.ampli.run {
                    val pcuType = event.tag ?: ""
                    track(
                        TagSelected(
                            mapOf(*listOfNotNull(pcuType.let { "pcuType" to it }).toTypedArray())
                        )
                    )
                }
            }

            //DesignSelected
            is DesignEvent -> {
                AmpliHolder.ampli.run {
                    val pcuType = event.design ?: ""
                    track(
                        DesignSelected(
                            mapOf(*listOfNotNull(pcuType.let { "pcuType" to it }).toTypedArray())
                        )
                    )
                }
            }

            //PhotoSelectionLocalPermissions
            is ScopeEvent -> {
                // Looks up the permission level whose label equals the reported scope
                val labelOf = PhotoSelectionLocalPermissions.PhotoPermissionLevel::label
                // values() returns the levels in declaration order, and firstOrNull picks the
                // first whose label equals event.scope. For example, a scope matching no label
                // gives null, and nothing is tracked.
                val scope = PhotoSelectionLocalPermissions.PhotoPermissionLevel.values()
                    .firstOrNull { labelOf.get(it) == event.scope }
                // Only a recognized permission level is tracked. The Authority Scope value sent is
                // the enum's own label, which by the match above equals event.scope.
                if (scope != null) {
                    AmpliHolder.ampli.run {
                        track(
                            PhotoSelectionLocalPermissions(
                                mapOf(*listOfNotNull(scope.let { "Authority Scope" to it.label }).toTypedArray()), null
                            )
                        )
                    }
                }
            }

            //PhotoSelectionLocalPermissionsUpdated
            is ScopeChangeEvent -> {
                // Looks up the updated permission level whose label equals the reported scope
                val labelOf = PhotoSelectionLocalPermissionsUpdated.PhotoPermissionUpdateLevel::label
                // Works like the ScopeEvent branch but scans the update levels and matches against
                // event.scopeName. An unmatched name skips tracking.
                val scope = PhotoSelectionLocalPermissionsUpdated.PhotoPermissionUpdateLevel.values()
                    .firstOrNull { labelOf.get(it) == event.scopeName }
                if (scope != null) {
                    AmpliHolder.ampli.run {
                        track(
                            PhotoSelectionLocalPermissionsUpdated(
                                mapOf(*listOfNotNull(scope.let { "Authority Scope" to it.label }).toTypedArray()), null
                            )
                        )
                    }
                }
            }

            //recentPhotosDisplayed
            is BackgroundEvent -> {
                AmpliHolder.ampli.run {
                    // BackgroundEvent reports the recent-photos overlay as displayed, and
                    // StickerEvent below reports it as clicked, both without properties.
                    track( RecentPhotosOverlayDisplayed(
                    )
                    )
                }
            }

            is StickerEvent -> {
                AmpliHolder.ampli.run {
                    track( RecentPhotosOverlayClicked(
                    )
                    )
                }
            }


        }
    }

}
