/*
 * Reduces an image of 3 bytes per pixel to a 256-entry palette using a self-organizing neural
 * network. quantize runs the steps in a fixed order. learn moves neurons toward sampled pixels,
 * unbiasNetwork drops the 4 fixed-point bits and tags each neuron with its index, and sortNetwork
 * orders the neurons by their middle component and fills netIndex. buildPalette then writes the
 * colours back in tag order. findNearestIndex relies on netIndex and on the sorted, tagged
 * network, so it only gives meaningful results after quantize.
 */
package unnamed;

public class NeuQuant {
    public byte[] pixels;
    public int samplingFactor;
    public int pixelLength;
    /**
     * After sortNetwork, maps a middle-component value from 0 to 255 to the position in the sorted
     * network where findNearestIndex starts its search.
     */
    public int[] netIndex = new int[256];
    /**
     * Added to a neuron's chance of winning: findWinner subtracts bias >> 12 from the distance, so
     * each 4096 of bias makes the neuron look 1 unit closer.
     */
    public int[] bias = new int[256];
    /**
     * Each findWinner call moves freq >> 10 of every neuron's frequency into its bias, and gives
     * the plain nearest neuron 64 more frequency and 65536 less bias (16 distance units).
     */
    public int[] freq = new int[256];
    /**
     * Neighbour update weights indexed by distance from the winner; an amount of 262144 moves a
     * neuron the whole gap. learn rebuilds the weights each time alpha and the radius shrink.
     */
    public int[] radpower = new int[32];
    /**
     * Set in learn from the sampling factor; for example, factor 10 gives 9 / 3 + 30 = 33, so
     * alpha loses about 1/33 at each decay step.
     */
    public int alphaDecreasingRate;
    /**
     * 256 neurons of 4 ints: three colour components in input byte order, scaled by 16 during
     * learning, and in slot 3 the index assigned by unbiasNetwork.
     */
    public int[][] network;

    public NeuQuant(byte[] pixels, int pixelLength, int samplingFactor) {
        this.pixels = pixels;
        this.pixelLength = pixelLength;
        this.samplingFactor = samplingFactor;
        this.network = new int[256][];

        for(int i = 0; i < 256; ++i) {
            this.network[i] = new int[4];
            int[] p = this.network[i];
            // (i << 12) / 256 equals i * 16, so the neurons start evenly along the grey diagonal;
            // neuron 100 starts at 1600 in all three components.
            int initial = (i << 12) / 256;
            p[2] = initial;
            p[1] = initial;
            p[0] = initial;
            this.freq[i] = 256;
            this.bias[i] = 0;
        }

    }

    public void alterNeighbours(int rad, int index, int blue, int green, int red) {
        // low is clamped to -1 and high to 256 because both act as exclusive bounds, keeping the
        // walk inside indices 0 to 255.
        int low = index - rad;
        if (low < -1) {
            low = -1;
        }

        int high = index + rad;
        if (high > 256) {
            high = 256;
        }

        int up = index + 1;
        int down = index - 1;

        // Walks outward on both sides of the winner at once; step m uses radpower[m], so neurons
        // further away move less.
        for(int m = 1; up < high || down > low; ++m) {
            int amount = this.radpower[m];
            if (up < high) {
                int[] p = this.network[up++];

                try {
                    // Subtracts amount / 262144 of the gap. amount is at most 256 times alpha,
                    // which is at most 262144, so a neighbour never moves past the sample.
                    p[0] -= (p[0] - blue) * amount / 262144;
                    p[1] -= (p[1] - green) * amount / 262144;
                    p[2] -= (p[2] - red) * amount / 262144;
                } catch (Exception e) {
                }
            }

            if (down <= low) {
                continue;
            }

            int[] q = this.network[down--];

            try {
                q[0] -= (q[0] - blue) * amount / 262144;
                q[1] -= (q[1] - green) * amount / 262144;
                q[2] -= amount * (q[2] - red) / 262144;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Pulls the winner toward the sample by alpha / 1024 of the gap; with p[0] = 1600, blue = 2000
     * and alpha = 512, p[0] becomes 1600 + 400 * 512 / 1024 = 1800.
     */
    public void alterSingle(int alpha, int index, int blue, int green, int red) {
        int[] p = this.network[index];
        p[0] -= (p[0] - blue) * alpha / 1024;
        p[1] -= (p[1] - green) * alpha / 1024;
        p[2] -= alpha * (p[2] - red) / 1024;
    }

    public byte[] buildPalette() {
        byte[] map = new byte[768];
        int[] index = new int[256];

        int i;
        for(i = 0; i < 256; ++i) {
            // Slot 3 still holds each neuron's index from before sorting, so this array undoes the
            // sort and the palette comes out in pre-sort order.
            index[this.network[i][3]] = i;
        }

        i = 0;

        // Three bytes per entry give 768 in all; each component is cast to byte, so only its low 8
        // bits are kept.
        for(int k = 0; i < 256; ++i) {
            int j = index[i];
            int next = k + 1;
            map[k] = (byte)this.network[j][0];
            k = next + 1;
            map[next] = (byte)this.network[j][1];
            map[k] = (byte)this.network[j][2];
            k = k + 1;
        }

        return map;
    }

    /**
     * Scores each neuron by the sum of absolute component differences. It returns the winner after
     * bias, while the frequency and bias reward goes to the plain nearest neuron; with distances
     * 40 and 45 and a bias of 40960 on the second neuron (10 units), the second neuron wins with a
     * score of 35.
     */
    public int findWinner(int blue, int green, int red) {
        int bestDistance = Integer.MAX_VALUE;
        int bestBiasDistance = Integer.MAX_VALUE;
        int bestPos = -1;
        int bestBiasPos = -1;

        for(int i = 0; i < 256; ++i) {
            int[] p = this.network[i];
            int distance = p[0] - blue;
            if (distance < 0) {
                distance = -distance;
            }

            int part = p[1] - green;
            if (part < 0) {
                part = -part;
            }

            distance = distance + part;
            part = p[2] - red;
            if (part < 0) {
                part = -part;
            }

            distance += part;
            if (distance < bestDistance) {
                bestPos = i;
                bestDistance = distance;
            }

            int biasDistance = distance - (this.bias[i] >> 12);
            if (biasDistance < bestBiasDistance) {
                bestBiasPos = i;
                bestBiasDistance = biasDistance;
            }

            // Integer decay: a frequency below 1024 yields 0 here, so the initial 256 only changes
            // through the winner's +64.
            int betaFreq = this.freq[i] >> 10;
            this.freq[i] -= betaFreq;
            this.bias[i] += betaFreq << 10;
        }

        this.freq[bestPos] += 64;
        this.bias[bestPos] -= 65536;
        return bestBiasPos;
    }

    /**
     * Selection sort on component 1 that swaps all four ints, so each neuron's index tag moves
     * with its colour.
     */
    public void sortNetwork() {
        int previousColor = 0;
        int startPos = 0;

        for(int i = 0; i < 256; ++i) {
            int[] p = this.network[i];
            int smallPos = i;
            int smallValue = p[1];

            for(int j = i + 1; j < 256; ++j) {
                int[] q = this.network[j];
                if (q[1] < smallValue) {
                    smallValue = q[1];
                    smallPos = j;
                }
            }

            int[] q = this.network[smallPos];
            if (i != smallPos) {
                int swap = q[0];
                q[0] = p[0];
                p[0] = swap;
                swap = q[1];
                q[1] = p[1];
                p[1] = swap;
                swap = q[2];
                q[2] = p[2];
                p[2] = swap;
                swap = q[3];
                q[3] = p[3];
                p[3] = swap;
            }

            // When the value changes, the previous value's run gets the midpoint of its positions,
            // and any values skipped between get the current position; a run of 10 at positions 4
            // to 7 followed by 13 at 8 sets netIndex[10] = 6 and netIndex[11] = netIndex[12] = 8.
            if (smallValue != previousColor) {
                this.netIndex[previousColor] = startPos + i >> 1;

                for(int j = previousColor + 1; j < smallValue; ++j) {
                    this.netIndex[j] = i;
                }

                startPos = i;
                previousColor = smallValue;
            }
        }

        // Closes the last run, treating 255 as its end, and points every larger value at position
        // 255.
        this.netIndex[previousColor] = startPos + 255 >> 1;

        for(int j = previousColor + 1; j < 256; ++j) {
            this.netIndex[j] = 255;
        }

    }

    public void learn() {
        // Inputs shorter than 1509 bytes are sampled at every pixel, whatever factor was given.
        if (this.pixelLength < 1509) {
            this.samplingFactor = 1;
        }

        int samplingFactor = this.samplingFactor;
        this.alphaDecreasingRate = (samplingFactor - 1) / 3 + 30;
        byte[] pixels = this.pixels;
        int pixelLength = this.pixelLength;
        // For example, 30000 bytes at factor 10 give 1000 samples and a delta of 10, so alpha and
        // the radius shrink after every 10 samples.
        int samplePixels = pixelLength / (samplingFactor * 3);
        int delta = samplePixels / 100;

        for(int i = 0; i < 32; ++i) {
            // Initial weights before any decay, using the full alpha of 1024 and radius 32; i = 1
            // gives 1024 * (1023 * 256 / 1024) = 261120.
            this.radpower[i] = 1024 * ((1024 - i * i) * 256 / 1024);
        }

        // Step through the image by a prime multiple of 3 so samples spread over all pixels.
        int length = this.pixelLength;
        // The candidates are 3 times 499, 491 and 487, with 3 times 503 as a fallback; the first
        // whose prime does not divide the length is used, and inputs under 1509 bytes simply step
        // one pixel at a time.
        int step = length < 1509 ? 3 : length % 499 != 0 ? 1497 : length % 491 != 0 ? 1473 : length % 487 != 0 ? 1461 : 1509;
        int count = 0;
        // radius is kept 64 times finer than rad, so rad = radius >> 6 starts at 32.
        int radius = 2048;
        int rad = 32;
        int alpha = 1024;
        int pixel = 0;

        while(count < samplePixels) {
            // Each byte is shifted left by 4, so learning works in 1/16 fixed point, with values
            // from 0 to 4080.
            int blue = (pixels[pixel + 0] & 255) << 4;
            int green = (pixels[pixel + 1] & 255) << 4;
            int red = (pixels[pixel + 2] & 255) << 4;
            int winner = this.findWinner(blue, green, red);
            this.alterSingle(alpha, winner, blue, green, red);
            if (rad != 0) {
                this.alterNeighbours(rad, winner, blue, green, red);
            }

            pixel += step;
            if (pixel >= pixelLength) {
                pixel -= this.pixelLength;
            }

            ++count;
            // With fewer than 100 samples delta is 0; forcing it to 1 avoids a division by zero in
            // the modulus and makes decay happen after every sample.
            if (delta == 0) {
                delta = 1;
            }

            if (count % delta == 0) {
                alpha -= alpha / this.alphaDecreasingRate;
                // The radius loses 1/30 each time; 2048 becomes 1980, which makes rad 30.
                radius -= radius / 30;
                rad = radius >> 6;
                // Once rad drops to 1 or below it is set to 0, which turns off neighbour updates
                // for the rest of learning.
                if (rad <= 1) {
                    rad = 0;
                }

                for(int i = 0; i < rad; ++i) {
                    int radSquared = rad * rad;
                    // For example, with rad 30 and alpha 1000, i = 0 gives 900 * 256 / 900 * 1000
                    // = 256000.
                    this.radpower[i] = (radSquared - i * i) * 256 / radSquared * alpha;
                }
            }
        }

    }

    /**
     * Searches up and down from netIndex[green] in the sorted network; a side stops as soon as its
     * component 1 difference alone reaches the best distance. It returns slot 3, the palette
     * position, or -1 when no neuron is closer than 1000.
     */
    public int findNearestIndex(int blue, int green, int red) {
        int up = this.netIndex[green];
        int down = up - 1;
        int bestDistance = 1000;
        int best = -1;

        while(up < 256 || down >= 0) {
            if (up < 256) {
                int[] p = this.network[up];
                int distance = p[1] - green;
                if (distance >= bestDistance) {
                    // Setting up to 256 ends the upward side, since every later neuron's component
                    // 1 differs by at least this much.
                    up = 256;
                } else {
                    ++up;
                    if (distance < 0) {
                        distance = -distance;
                    }

                    int part = p[0] - blue;
                    if (part < 0) {
                        part = -part;
                    }

                    distance += part;
                    // The third component is added only while the partial sum is still below the
                    // best, which skips work for neurons that are already too far.
                    if (distance < bestDistance) {
                        part = p[2] - red;
                        if (part < 0) {
                            part = -part;
                        }

                        distance += part;
                        if (distance < bestDistance) {
                            best = p[3];
                            bestDistance = distance;
                        }
                    }
                }
            }

            if (down >= 0) {
                int[] p = this.network[down];
                int distance = green - p[1];
                if (distance >= bestDistance) {
                    down = -1;
                    continue;
                }

                --down;
                if (distance < 0) {
                    distance = -distance;
                }

                int part = p[0] - blue;
                if (part < 0) {
                    part = -part;
                }

                distance += part;
                if (distance < bestDistance) {
                    part = p[2] - red;
                    if (part < 0) {
                        part = -part;
                    }

                    distance += part;
                    if (distance < bestDistance) {
                        best = p[3];
                        bestDistance = distance;
                    }
                }
            }
        }

        return best;
    }

    /**
     * The order matters: sortNetwork indexes netIndex by unbiased values, and buildPalette needs
     * the tags that unbiasNetwork writes.
     */
    public byte[] quantize() {
        this.learn();
        this.unbiasNetwork();
        this.sortNetwork();
        return this.buildPalette();
    }

    /**
     * Shifting right by 4 undoes the scaling learn applies to each sample, and slot 3 records each
     * neuron's position before sortNetwork moves it.
     */
    public void unbiasNetwork() {
        for(int i = 0; i < 256; ++i) {
            int[] p = this.network[i];
            p[0] >>= 4;
            p = this.network[i];
            p[1] >>= 4;
            p = this.network[i];
            p[2] >>= 4;
            this.network[i][3] = i;
        }

    }
}
