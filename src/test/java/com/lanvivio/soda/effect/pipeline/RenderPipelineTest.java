/*
 * Takes the filters FilterManager ships, builds each into a RenderPipeline and compares the
 * pipeline's private orderedOperations list, read by reflection, with what the filter's JSON
 * operations predict. It checks step ids and classes in reverse order, which steps hold a live
 * bitmap after one draw, and how intensity reaches the steps. Two further tests parse small inline
 * filters with Gson. One checks the errors reported to RxJava's error handler while a pipeline is
 * constructed. The other checks a sky step whose image is absent.
 */
package com.lanvivio.soda.effect.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.gson.Gson;
import com.lanvivio.camera_common.geometry.Geometry;
import com.lanvivio.camera_common.gl.filter.blend.OpacityFilter;
import com.lanvivio.camera_common.gl.filter.blend.SoftLightFilter;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.effect.render.shader.ReplaceFilter;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.shader.AlphaOverlayFilter;
import com.lanvivio.soda.shader.BlueAlphaFilter;
import com.lanvivio.soda.shader.OverlayMixFilter;
import com.lanvivio.soda.shader.RotatedSkyFilter;

import gpu.render.core.filter.operation.IntensityOperation;
import gpu.render.core.filter.operation.LookupBitmapOperation;
import gpu.render.core.filter.operation.LookupOperation;
import gpu.render.core.filter.operation.Operation;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters shipped in assets/json, parsed and built into GL pipelines (GL itself draws nothing here).
 */
@RunWith(RobolectricTestRunner.class)
public class RenderPipelineTest {

    /** The step each operation name in the shipped filters stands for. */
    private static final Map<String, Class<?>> STEPS = new HashMap<>();

    static {
        // Most keys are operation names. The Dissolve keys add the mix type after a slash, and
        // "Sky" stands for any Sky-type operation, matching how stepFor looks them up.
        STEPS.put("Lookup", LookupOperation.class);
        STEPS.put("Replace", ReplaceFilter.class);
        STEPS.put("Opacity", OpacityFilter.class);
        STEPS.put("Softlight", SoftLightFilter.class);
        STEPS.put("Alpha", AlphaOverlayFilter.class);
        STEPS.put("Dissolve/sky", AlphaOverlayFilter.class);
        STEPS.put("Dissolve/normal", OverlayMixFilter.class);
        STEPS.put("SkyArea", BlueAlphaFilter.class);
        STEPS.put("Sky", RotatedSkyFilter.class);
    }

    /**
     * A Sky-type operation maps to RotatedSkyFilter whatever its name. A Dissolve is chosen by its
     * lower-cased mix type, e.g. mixType normal gives "Dissolve/normal" and OverlayMixFilter. Any
     * other name is looked up directly, and an unknown name yields null, which then fails the
     * class comparison.
     */
    private static Class<?> stepFor(com.lanvivio.soda.data.model.Operation op) {
        if (op.getType() == com.lanvivio.soda.data.model.Operation.OperationType.Sky) return STEPS.get("Sky");
        if (op.getName().equals("Dissolve")) return STEPS.get("Dissolve/" + op.getMixType().name().toLowerCase());
        return STEPS.get(op.getName());
    }

    private static List<Pair<Integer, Operation>> steps(RenderPipeline pipeline) {
        // Reflection on the field name ties this helper to RenderPipeline's orderedOperations.
        // Each pair holds the operation's JSON id and the built step.
        return getField(pipeline, "orderedOperations");
    }

    private static void drawOnce(RenderPipeline pipeline) {
        pipeline.init();
        pipeline.onOutputSizeChanged(90, 120);
        // Texture id 1 is passed as the input texture, with vertex buffers from the CUBE_OES and
        // TEXTURE_0 geometries. The calls always run init, then output size, then draw.
        pipeline.draw(1, GlTextureUtils.createVertexBuffer(Geometry.GeometryType.CUBE_OES),
                GlTextureUtils.createVertexBuffer(Geometry.GeometryType.TEXTURE_0));
    }

    private static Filter parse(String operations) {
        // Wraps the given operation array in the fields Filter's Gson mapping reads here: type, a
        // localized name map, nickname, thumbnail and operation.
        return new Gson().fromJson("{\"type\":\"Tint\",\"name\":{\"en\":\"Test\"},\"nickname\":\"Test\","
                + "\"thumbnail\":\"thumb/test\",\"operation\":" + operations + "}", Filter.class);
    }

    @Test
    public void shippedFiltersBuildTheOperationsTheirJsonNamesAndFollowTheIntensity() {
        FilterManager filters = FilterManager.getBlossom();
        assertEquals(Arrays.asList("Original", "Blossom", "Sunset", "Lemon"), filters.getFilterNames());
        assertEquals("Blossom", filters.getSelectedFilter().second.getNickname());

        for (String name : filters.getFilterNames()) {
            Pair<Integer, Filter> entry = filters.getFilterMap().get(name);
            // Each map entry's first value is that filter's position in the name list.
            assertEquals(filters.getFilterNames().indexOf(name), (int) entry.first);
            Filter filter = entry.second;
            // Thumbnail paths are "thumb/" plus the lower-cased name, e.g. "thumb/lemon" for
            // Lemon.
            assertEquals("thumb/" + name.toLowerCase(), filter.getThumbnail());
            RenderPipeline pipeline = filters.applyFilter(filter);
            if (name.equals("Original")) {
                // applyFilter gives no pipeline for Original, so only the other filters are
                // checked further.
                assertNull(pipeline);
                continue;
            }

            // Images are inputs, not steps; the list is drawn from its last entry to its first.
            List<Integer> ids = new ArrayList<>();
            List<Class<?>> classes = new ArrayList<>();
            for (com.lanvivio.soda.data.model.Operation op : filter.getOperation()) {
                if (op.getType().isResource()) continue;
                ids.add(op.getId());
                classes.add(stepFor(op));
            }
            // Reversing both lists matches the built order. For example, JSON ids 1, 2, 3 with 2
            // an Image expect built ids 3, 1.
            Collections.reverse(ids);
            Collections.reverse(classes);
            List<Integer> builtIds = new ArrayList<>();
            List<Class<?>> builtClasses = new ArrayList<>();
            for (Pair<Integer, Operation> step : steps(pipeline)) {
                builtIds.add(step.first);
                builtClasses.add(step.second.getClass());
            }
            assertEquals(name, ids, builtIds);
            assertEquals(name, classes, builtClasses);

            drawOnce(pipeline);
            for (Pair<Integer, Operation> step : steps(pipeline)) {
                // step.first - 1 indexes the operation list, which relies on JSON ids running 1,
                // 2, 3 in list order.
                com.lanvivio.soda.data.model.Operation op = filter.getOperation().get(step.first - 1);
                // Only RotatedSkyFilter, through its private bitmap field, and
                // LookupBitmapOperation, through getBitmap, can carry an image. Any other step
                // counts as holding none.
                Bitmap image = step.second instanceof RotatedSkyFilter ? getField(step.second, "bitmap")
                        : step.second instanceof LookupBitmapOperation ? ((LookupBitmapOperation) step.second).getBitmap() : null;
                // A step must hold an unrecycled bitmap exactly when it is a sky step or its
                // second input names a resource operation. For example, inputs [0,2] where
                // operation 2 has type Image.
                boolean namesImage = op.getType().isSky() || (op.getInputs().size() > 1
                        && filter.getOperation().get(op.getInputs().get(1) - 1).getType().isResource());
                assertEquals(name + " step " + op.getId(), namesImage, image != null && !image.isRecycled());
                // A blend without a mix type keeps the mix its own entry gives.
                if (op.getType().isMixBlend() && op.getMixType() == null) {
                    // Checked with zero tolerance: the step's intensity must equal the entry's mix
                    // exactly.
                    assertEquals(op.getMix(), (float) getField(step.second, "intensity"), 0f);
                }
            }

            // Intensity 35 becomes 0.35 on each step whose operation has a mix type, and on the
            // filter's mix level. Steps without a mix type are not checked after this call.
            filters.setIntensity(35);
            for (Pair<Integer, Operation> step : steps(pipeline)) {
                if (filter.getOperation().get(step.first - 1).getMixType() != null) {
                    assertEquals(0.35f, (float) getField(step.second, "intensity"), 1e-6f);
                }
            }
            assertEquals(0.35f, filter.getMixLevel(), 1e-6f);
        }
    }

    /** The errors the build reports (to RxJava's handler, which ends the app when none is set). */
    private static List<Throwable> reportedBuilding(Filter filter) {
        List<Throwable> reported = new ArrayList<>();
        // Only the cause of each handled error is kept, since the assertions read its message and
        // type.
        RxJavaPlugins.setErrorHandler(error -> reported.add(error.getCause()));
        try {
            new RenderPipeline(filter);
        } finally {
            // Resetting in finally restores the default handler even when the constructor throws,
            // so later code does not inherit the collecting handler.
            RxJavaPlugins.reset();
        }
        return reported;
    }

    @Test
    public void unknownOperationNameIsReportedWhileBuilding() {
        Filter darken = parse("[{\"id\":1,\"type\":\"MixBlend\",\"name\":\"Darken\",\"mixType\":\"normal\",\"inputs\":[0,2],\"mix\":0.5},"
                + "{\"id\":2,\"type\":\"Image\",\"name\":\"overlay_lemon\",\"inputs\":null,\"mix\":1}]");
        // "Darken" has no entry among the known names, and the reported message is compared
        // exactly.
        assertEquals("[b]Not defined operation name.", reportedBuilding(darken).get(0).getMessage());

        Filter dissolve = parse("[{\"id\":1,\"type\":\"MixBlend\",\"name\":\"Dissolve\",\"inputs\":[0,2],\"mix\":0.5},"
                + "{\"id\":2,\"type\":\"Image\",\"name\":\"overlay_lemon\",\"inputs\":null,\"mix\":1}]");
        // A Dissolve with no mixType is reported as a NullPointerException.
        assertTrue(reportedBuilding(dissolve).get(0) instanceof NullPointerException);
    }

    @Test
    public void missingImageLeavesItsStepWithoutBitmap() {
        // Operation 2 is a Sky step naming an image the test expects not to find. The pipeline
        // must still build and draw.
        Filter filter = parse("[{\"id\":1,\"type\":\"MixBlend\",\"name\":\"Screen\",\"mixType\":\"normal\",\"inputs\":[0,2],\"mix\":0.6},"
                + "{\"id\":2,\"type\":\"Sky\",\"name\":\"sky_nowhere\",\"inputs\":[0],\"mix\":1}]");
        RenderPipeline pipeline = new RenderPipeline(filter);
        drawOnce(pipeline);

        // Index 0 is the sky step because the JSON order Screen (1), Sky (2) is stored reversed.
        Operation sky = steps(pipeline).get(0).second;
        assertTrue(sky instanceof RotatedSkyFilter);
        assertTrue(sky.isInitialized());
        assertNull(getField(sky, "bitmap"));
        // The blend still reads the sky step's output from the texture ring.
        assertEquals(pipeline.getTextureId(2), ((IntensityOperation) steps(pipeline).get(1).second).textureId);
    }
}
