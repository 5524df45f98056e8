/*
 * Runs a chain of operation descriptions as a single two-input GL filter. Construction creates an
 * operation for each non-resource description, reverses them into drawing order, sizes a ring of
 * intermediate textures, and links bitmaps, intensities and masks to them. On each draw, every
 * stage except the last renders into a ring texture on one shared framebuffer, and the last
 * renders to the target with the caller's buffers. Descriptions are looked up by id minus one, so
 * ids must match list positions, and the sky setters reach their operations through the id-keyed
 * map.
 */
package com.lanvivio.soda.effect.pipeline;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;

import io.reactivex.Observable;

import gpu.render.core.filter.operation.IntensityOperation;
import gpu.render.core.filter.operation.LookupBitmapOperation;
import gpu.render.core.filter.operation.Operation;

import com.lanvivio.camera_common.camera.filter.TwoInputFilter;
import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;
import com.lanvivio.camera_common.geometry.Geometry;
import com.lanvivio.camera_common.util.GlTextureUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.cache.BitmapLoader;
import com.lanvivio.soda.effect.factory.EffectFactory;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.shader.BlueAlphaFilter;
import com.lanvivio.soda.effect.render.shader.ReplaceFilter;
import com.lanvivio.soda.shader.RotatedSkyFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenderPipeline extends TwoInputFilter {

    private static final String TAG = "a";


    /**
     * Holds the descriptions. setIntensity writes mix values back into it, so later reads see the
     * new value.
     */
    private final Filter chain;
    /**
     * Operations keyed by description id, used by the sky, sky-mask and masked-operation lookups.
     */
    private final SparseArray<Operation> operationsById;
    /**
     * Pairs of description id and operation in drawing order, which is the reverse of the chain's
     * listing.
     */
    private final List<Pair<Integer, Operation>> orderedOperations;
    /**
     * Only operations whose description has a mix type; setIntensity drives these.
     */
    private final List<Pair<Integer, Operation>> maskedOperations;
    /**
     * Asset name paired with the operation that gets that bitmap on each onInit.
     */
    private final List<Pair<String, Operation>> namedOperations;
    private final List<Operation> operationList;

    /**
     * Ring size, computed once in buildOperations and used for every later allocation.
     */
    private int textureCount;
    private int[] textureIds;
    private int[] framebufferIds;
    private FloatBuffer cubeTexCoords;
    private FloatBuffer quadTexCoords;
    /**
     * Chain index of the first resource with no inputs. It stays Integer.MAX_VALUE when there is
     * none, so no input id is excluded.
     */
    private int skyStartIndex = Integer.MAX_VALUE;

    private Size size;
    /**
     * True while textureIds and framebufferIds hold live GL objects, and every delete checks it.
     */
    private boolean allocated;
    /**
     * When true, lookup bitmaps load at 1024 by 1024; when false, they load at the asset's own
     * size.
     */
    private boolean useFixedLookupSize = true;

    private boolean skyMaskEnabled = true;


    public RenderPipeline(Filter chain) {
        this.chain = chain;
        operationsById = new SparseArray<>();
        orderedOperations = new ArrayList<>();
        maskedOperations = new ArrayList<>();
        namedOperations = new ArrayList<>();
        operationList = new ArrayList<>();

        cubeTexCoords = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.CUBE_OES);
        quadTexCoords = GlTextureUtils.createVertexBuffer(Geometry.GeometryType.TEXTURE_0);

        // Builds the operations here without touching GL; textures and the framebuffer come later
        // from onOutputSizeChanged.
        buildOperations();
    }


    /**
     * Takes effect only for bitmaps loaded afterwards, which happens on the next onInit.
     */
    public void setUseFixedLookupSize(boolean useFixedLookupSize) {
        this.useFixedLookupSize = useFixedLookupSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Prepares each operation in drawing order, then hands each named operation its freshly
        // loaded bitmap.
        Observable.fromIterable(orderedOperations)
                .flatMap(pair -> Observable.just(pair.second))
                .subscribe(Operation::prepare);

        applyNamedParameters();
    }

    @Override
    public void init() {
        // On re-init, releases the GL textures and framebuffer created for the previous output
        // size. Clearing allocated keeps allocateBuffers from deleting the same ids again later.
        if (allocated) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            allocated = false;
        }

        // Releases each operation's bitmap and resets it before super.init runs onInit again.
        Observable.fromIterable(orderedOperations)
                .flatMap(pair -> Observable.just(pair.second))
                .subscribe(operation -> {
                    resetOperation(operation);
                    operation.reset();
                });

        // Prepares the operations again (onInit) only after the reset, so the bitmaps handed to
        // them there are not released before they are uploaded.
        super.init();
    }

    /**
     * Releases the ring textures and the framebuffer with the program, when the pipeline is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (allocated) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            allocated = false;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Forces reallocation even when the size is unchanged, then passes the size to each sky
        // operation.
        allocateBuffers(width, height, textureCount, true);

        getSkyOperations().subscribe(skyFilter -> skyFilter.onOutputSizeChanged(width, height));
    }

    @Override
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer) {
        try {
            // Every stage except the last draws into this one framebuffer, and attachTexture swaps
            // its color attachment for each stage.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);

            // With a single operation lastIndex is 0, so the loop is skipped and that operation
            // draws straight to the target.
            int lastIndex = orderedOperations.size() - 1;
            for (int i = 0; i < lastIndex; i++) {
                renderStage(false, textureId, vertexBuffer, textureCoordBuffer, orderedOperations.get(i));
            }

            // The final stage renders into the target framebuffer with the caller's geometry.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getTargetFramebuffer());
            renderStage(true, textureId, vertexBuffer, textureCoordBuffer, orderedOperations.get(lastIndex));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Intermediate stages share a ring of textures indexed by stage number.
    public void attachTexture(int stageNumber) {
        // Stage numbers are description ids starting at 2 for slot 0. For example, with
        // textureCount 3, stages 2, 3, 4 and 5 use slots 0, 1, 2 and 0.
        int idx = (stageNumber - 2) % textureCount;
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureIds[idx], 0);
    }

    /**
     * Uses the same slot formula as attachTexture, so a stage's output can be read only until a
     * later stage wraps onto that slot.
     */
    public int getTextureId(int stageNumber) {
        int idx = (stageNumber - 2) % textureCount;

        return textureIds[idx];
    }

    /**
     * Returns early when not forced and the size is unchanged. Otherwise it deletes old GL objects
     * only if allocated, then creates textureCount textures at the new size and one framebuffer.
     */
    public void allocateBuffers(int width, int height, int textureCount, boolean force) {
        if (!force &&
                size != null &&
                size.getWidth() == width && size.getHeight() == height)
            return;

        size = new Size(width, height);

        if (allocated)
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        textureIds = GlTextureUtils.createTextures(width, height, textureCount);

        if (allocated)
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
        framebufferIds = GlTextureUtils.createFramebuffers(1);

        allocated = true;
    }

    /**
     * Gives a stage's primary input. Null inputs give -1, a first input of 0 means the pipeline's
     * own texture, and any other id means that stage's ring texture. For example, input 3 with
     * textureCount 2 reads slot (3-2)%2 = 1.
     */
    public int resolveInputTexture(List<Integer> inputs, int currentTexture) {
        if (inputs == null)
            return -1;

        return inputs.get(0) != 0 ? getTextureId(inputs.get(0)) : currentTexture;
    }

    public void buildOperations() {
        // Resource descriptions get no operation; other stages refer to them by name or id.
        Observable.fromIterable(chain.getOperation())
                .filter(operation -> !operation.getType().isResource())
                .subscribe(operation -> {
                    Operation op = EffectFactory.create(operation);

                    if (op == null)
                        return;

                    operationsById.put(operation.getId(), op);
                    orderedOperations.add(Pair.create(operation.getId(), op));
                });
        // After reversal the first listed description is drawn last, to the target framebuffer.
        Collections.reverse(orderedOperations);

        // Order matters here: naming and masking read the filled map and list, and both intensity
        // steps need maskedOperations.
        textureCount = countRequiredTextures(chain.getOperation());
        collectNamedOperations();
        collectMaskedOperations();

        applyInitialIntensity();

        applyMaskValues();
    }

    // Size of the texture ring: the longest distance between a stage and an input it reads.
    private int countRequiredTextures(List<com.lanvivio.soda.data.model.Operation> operationList) {
        // Reset before each count so a rebuild does not keep an older, smaller index.
        skyStartIndex = Integer.MAX_VALUE;

        int maxDiff = -1;

        int[] ids = new int[operationList.size()];

        for (int i = 0; i < ids.length; i++) {
            com.lanvivio.soda.data.model.Operation operation = operationList.get(i);

            // Stores each description's 0-based id by its position in the list, resources
            // included.
            ids[i] = operation.getId() - 1;

            if (operation.getInputs() == null && operation.getType().isResource())
                skyStartIndex = Math.min(skyStartIndex, i);
        }

        for (int i = 0; i < operationList.size(); i++) {
            com.lanvivio.soda.data.model.Operation operation = operationList.get(i);

            if (operation.getInputs() == null)
                continue;

            for (Integer inputId : operation.getInputs()) {
                int id = inputId - 1;

                // Skips input 0, which is the pipeline input and becomes -1 here, and any input at
                // or past the first inputless resource.
                if (id == -1 || id >= skyStartIndex)
                    continue;

                // When ids match positions, the diff is the reader's distance to its input. For
                // example, the description at index 1 reading input id 4 gives 3 - 1 = 2, so the
                // ring needs 3 textures.
                int diff = ids[id] - i;
                maxDiff = Math.max(maxDiff, diff);
            }
        }

        // With no counted inputs, maxDiff stays -1 and the ring size is 0.
        return 1 + maxDiff;
    }

    /**
     * Only rotated sky filters and lookup-bitmap operations take bitmaps; each one gets a new load
     * on every call.
     */
    public void applyNamedParameters() {
        for (int i = 0; i < namedOperations.size(); i++) {
            String assetName = namedOperations.get(i).first;
            Operation op = namedOperations.get(i).second;

            if (op instanceof RotatedSkyFilter)
                ((RotatedSkyFilter) op).setBitmap(loadLookupBitmap(assetName));
            else if (op instanceof LookupBitmapOperation)
                ((LookupBitmapOperation) op).setBitmap(loadLookupBitmap(assetName));
        }
    }

    /**
     * Seeds every masked operation with the first listed description's mix.
     */
    public void applyInitialIntensity() {
        setIntensity(chain.getOperation().get(0).getMix());
    }

    /**
     * Mix blends without a mix type each keep their own description's mix, set after the shared
     * seed.
     */
    public void applyMaskValues() {
        Observable.fromIterable(orderedOperations)
                .filter(this::isUnmaskedFilter)
                .subscribe(pair -> {
                    float mix = chain.getOperation().get(pair.first - 1).getMix();
                    ((IntensityOperation) pair.second).setIntensity(mix);
                });
    }

    /**
     * A rotated sky filter is named after its own description. A lookup-bitmap operation takes its
     * second input's name, but only when it has at least two inputs and that input is a resource.
     */
    public void collectNamedOperations() {
        Observable.fromIterable(orderedOperations)
                .subscribe(pair -> {
                    Operation op = pair.second;
                    int idx = pair.first - 1;
                    com.lanvivio.soda.data.model.Operation desc = chain.getOperation().get(idx);

                    if (op instanceof RotatedSkyFilter) {
                        namedOperations.add(Pair.create(desc.getName(), op));
                    } else if (op instanceof LookupBitmapOperation) {
                        if (desc.getInputs().size() < 2)
                            return;

                        int inputId = desc.getInputs().get(1) - 1;
                        com.lanvivio.soda.data.model.Operation descInput = chain.getOperation().get(inputId);

                        if (!descInput.getType().isResource())
                            return;

                        namedOperations.add(Pair.create(descInput.getName(), op));
                    }
                });
    }

    /**
     * Pairs each description that has a mix type with its operation from operationsById, in the
     * chain's listed order.
     */
    public void collectMaskedOperations() {
        Observable.fromIterable(chain.getOperation())
                .filter(operation -> operation.getMixType() != null)
                .flatMap(
                        operation -> Observable.just(
                                operationsById.get(operation.getId())),
                        (operation, op) -> {
                            maskedOperations.add(Pair.create(operation.getId(), op));

                            return operation;
                        })
                .subscribe();
    }

    /**
     * Toggles the sky-mask filters and sets each sky operation's sensitivity to 1 or 0. A failure
     * in either stream, such as a failed cast, is logged rather than thrown.
     */
    public void setSkyDetection(boolean skyMaskEnabled) {
        getSkyMaskOperations().subscribe(
                operation -> operation.setEnabled(skyMaskEnabled),
                ex -> LogUtils.logWarning(TAG, "setSkyDetection: ", ex)
        );

        getSkyOperations().subscribe(
                operation -> operation.setSensitivity(skyMaskEnabled ? 1 : 0),
                ex -> LogUtils.logWarning(TAG, "setSkyDetection: ", ex)
        );
    }

    /**
     * Replaces only the first underscore with a slash, then adds ".png" if the name contains
     * "lookup" and ".jpg" otherwise. For example, "lookup_warm" becomes "lookup/warm.png".
     */
    public Bitmap loadLookupBitmap(String assetName) {
        String fileName = resolveImageFileName(
                toAssetPath(assetName));

        if (useFixedLookupSize)
            return BitmapLoader.loadBitmap(fileName, 1024, 1024);
        else
            return BitmapLoader.loadAssetBitmap(fileName);
    }

    public void enableFixedTilt() {
        getSkyOperations().subscribe(op -> op.setFixedMode(true));
    }

    /**
     * Sets the enabled state of the rotated sky operations, while setSkyDetection sets the
     * sky-mask filters.
     */
    public void setSkyMaskEnabled(boolean skyMaskEnabled) {
        this.skyMaskEnabled = skyMaskEnabled;

        getSkyOperations().subscribe(op -> op.setEnabled(RenderPipeline.this.skyMaskEnabled));
    }

    /**
     * Resizes only the sky operations; the texture ring keeps its current size.
     */
    public void setOutputSize(Size size) {
        getSkyOperations().subscribe(op -> op.setSize(size));
    }

    /**
     * Releasing the bitmap makes the next onInit load and upload a fresh one.
     */
    public void resetOperation(Operation operation) {
        if (operation instanceof RotatedSkyFilter) {
            ((RotatedSkyFilter) operation).releaseBitmap();
        } else if (operation instanceof LookupBitmapOperation) {
            ((LookupBitmapOperation) operation).releaseBitmap();
        }
    }

    /**
     * For example, 75 becomes 0.75.
     */
    public void setIntensityPercent(int intensity) {
        setIntensity(intensity / 100f);
    }

    public void setIntensity(float intensity) {
        // Clamps only values above 1; values below 0 pass through unchanged. Each masked
        // description's mix is overwritten to match its operation.
        if (intensity > 1)
            intensity = 1;

        for (int i = 0; i < maskedOperations.size(); i++) {
            int filterId = maskedOperations.get(i).first - 1;
            Operation op = maskedOperations.get(i).second;

            chain.getOperation().get(filterId).setMix(intensity);
            ((IntensityOperation) op).setIntensity(intensity);
        }
    }

    /**
     * True only for mix-blend descriptions with no mix type, which are the ones setIntensity
     * leaves alone.
     */
    public boolean isUnmaskedFilter(Pair<Integer, Operation> pair) {
        int operationId = pair.first;
        com.lanvivio.soda.data.model.Operation operation = chain.getOperation().get(operationId - 1);
        boolean mixBlend = operation.getType().isMixBlend();
        boolean unmaskedOperation = operation.getMixType() == null;

        return mixBlend && unmaskedOperation;
    }

    public void renderStage(boolean last,
                            int textureId,
                            FloatBuffer vertexBuffer,
                            FloatBuffer texCoordBuffer,
                            Pair<Integer, Operation> pair) {
        int stageNumber = pair.first;

        com.lanvivio.soda.data.model.Operation operation = chain.getOperation().get(stageNumber - 1);

        // The last stage attaches nothing and draws into whatever framebuffer draw has bound.
        if (!last)
            attachTexture(pair.first);

        // The second input always comes from inputs[1] for replace and intensity operations. For
        // shader filters it does so only when isBeforeSkyStart allows, and otherwise the filter
        // keeps its current texture.
        if (pair.second instanceof ReplaceFilter) {
            ((ReplaceFilter) pair.second).textureId = getTextureId(operation.getInputs().get(1));
        } else if (pair.second instanceof ShaderFilter) {
            if (isBeforeSkyStart(operation)) {
                ((ShaderFilter) pair.second).textureId = getTextureId(
                        operation.getInputs().get(1));
            }
        } else if (pair.second instanceof IntensityOperation) {
            ((IntensityOperation) pair.second).textureId = getTextureId(operation.getInputs().get(1));
        }

        bindInputs(operation.getInputs(), pair);

        int inputTextureId = resolveInputTexture(operation.getInputs(), textureId);

        // Intermediate stages use the pipeline's own full-screen buffers, while the last stage
        // uses the caller's.
        if (!last)
            pair.second.draw(inputTextureId, cubeTexCoords, quadTexCoords);
        else
            pair.second.draw(inputTextureId, vertexBuffer, texCoordBuffer);
    }

    /**
     * Requires two inputs and compares the second 1-based id with the 0-based skyStartIndex. With
     * skyStartIndex 4, input 4 passes and input 5 does not.
     */
    private boolean isBeforeSkyStart(com.lanvivio.soda.data.model.Operation operation) {
        if (operation.getInputs() == null ||
                operation.getInputs().size() < 2 ||
                operation.getInputs().get(1) > skyStartIndex)
            return false;

        return true;
    }

    /**
     * Rebuilt from the chain on every subscribe, casting each sky description's operation to a
     * rotated sky filter.
     */
    public Observable<RotatedSkyFilter> getSkyOperations() {
        return Observable.fromIterable(chain.getOperation())
                .filter(operation -> operation.getType().isSky())
                .flatMap(operation -> Observable.just((RotatedSkyFilter) operationsById.get(operation.getId())));
    }

    /**
     * Gives the sky-area descriptions' operations, cast to the sky-mask filter, rebuilt from the
     * chain on every subscribe.
     */
    public Observable<BlueAlphaFilter> getSkyMaskOperations() {
        return Observable.fromIterable(chain.getOperation())
                .filter(operation -> operation.getType().isSkyArea())
                .map(operation -> (BlueAlphaFilter) operationsById.get(operation.getId()));
    }

    private void bindInputs(List<Integer> inputIds, Pair<Integer, Operation> pair) {
    }

    private String resolveImageFileName(String assetName) {
        if (assetName.contains("lookup"))
            return assetName + ".png";
        else
            return assetName + ".jpg";
    }

    private String toAssetPath(String assetName) {
        return assetName.replaceFirst("_", "/");
    }
}
